/*
 * Shows a popup at the bottom of the screen that offers a file for download, and dims the host
 * activity's window while the popup is open. The constructor starts a background thread that
 * connects to the URL only to read its Content-Length. That thread posts the size and the URL's
 * last path segment to a Handler, which fills in the size and name views. The download button runs
 * the DownloadCallback and then dismisses, so setCallback must be called before the button is
 * pressed. toggle and dismiss share the window alpha: toggle lowers it when showing, and dismiss
 * sets it back to 1.
 */
package com.zalratec.hailiangxs.page.website;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalratec.hailiangxs.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPopupWindow extends PopupWindow {

    private Activity activity;
    public TextView fileSizeText;
    private final TextView downloadButton;
    public TextView fileNameText;
    private String url;
    private DownloadCallback callback;
    private Handler handler;

    public interface DownloadCallback{
        void onDownloadClick();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public DownloadPopupWindow(final Activity activity , String url) {
        this.activity = activity;
        this.url = url;
        // The Handler is created without a Looper argument, so it is bound to the constructing
        // thread, and handleMessage updates the views there rather than on the fetch thread.
        handler = new DownloadHandler();
        fetchFileInfo(url);
        
        //获取活动的布局加载器
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取xml视图
        View view =inflater.inflate(R.layout.layout_download_popupwindow, null);

        fileSizeText = (TextView) view.findViewById(R.id.tv_file_length);
        downloadButton = (TextView) view.findViewById(R.id.tv_lijixiazai);


        fileNameText = (TextView) view.findViewById(R.id.tv_filename);

        //设置该视图为弹出窗对象的要显示的内容
        setContentView(view);


        downloadButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The callback field is read when the button is clicked, not at construction, so
                // setCallback may be called after the constructor.
                callback.onDownloadClick();
                dismiss();
            }
        });



//设置弹出窗的宽度 高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

//设置背景图片
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
//动画效果
        setAnimationStyle(R.style.popwin_anim_style);

//设置响应监听
        setFocusable(true);
        view.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                // Y is measured from the content view's top edge, so a negative value means the
                // finger is above the popup.
                int height = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // 抬起位置在弹窗上方时关闭
                    if(height < 0){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private void fetchFileInfo(final String url) {

        new Thread(){
            @Override
            public void run() {
                //完成文件信息的获取

                //1 从服务器获取连接,获取文件大小和文件名



                URL url1 = null;
                try
                {
                    url1 = new URL(url);

                    HttpURLConnection urlConnection= (HttpURLConnection) url1
                            .openConnection();
                    // Asking for the identity encoding keeps the server from compressing the body,
                    // so the length read below is the file's own byte count.
                    urlConnection.setRequestProperty("Accept-Encoding",
                            "identity");
                    urlConnection.connect();
                    // getContentLength returns -1 when the server sends no length, and the handler
                    // then shows placeholder text instead of a size.
                    int fileSize = urlConnection.getContentLength();
                    urlConnection.disconnect();

                    // Takes everything after the last slash, so .../files/app.apk gives app.apk.
                    // With no slash, lastIndexOf is -1 and the whole string is used. A trailing
                    // slash gives an empty name, which the handler skips.
                    String fileName = url.substring(url.lastIndexOf("/")+1);

                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = fileName;
                    message.arg1 = fileSize;
                    handler.sendMessage(message);


                } catch (MalformedURLException e)
                {

                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }


            }
        }.start();
    }

    public void toggle(View parentView){
        if(!isShowing()){
            this.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
            lp.alpha=0.9f;
           activity.getWindow().setAttributes(lp);
        }else {
            this.dismiss();
        }
    }



    @Override
    public void dismiss() {
        // Each dismissal, whether from toggle, the download button or the touch listener, restores
        // the full window alpha after the popup closes.
        super.dismiss();
        WindowManager.LayoutParams lp= activity.getWindow().getAttributes();
        lp.alpha=1f;
        activity.getWindow().setAttributes(lp);
    }



    /**
     * Divides by 1024*1024, keeping two decimals and rounding up, and uses MB only when the result
     * exceeds 1; otherwise it recomputes in KB. For example, 1572864 gives 1.5MB. 1048576 gives
     * exactly 1.00, which is not above 1, so it becomes 1024.0KB. 1000 gives 0.98KB because 0.9765
     * is rounded up.
     */
    public static String formatSize(long fileSize){
        BigDecimal bigDecimal = new BigDecimal(fileSize);
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        final float megaByteCount = bigDecimal.divide(megaByte, 2, BigDecimal.ROUND_UP).floatValue();

        if(megaByteCount > 1){
            return megaByteCount+"MB";
        }
        BigDecimal kiloByte = new BigDecimal(1024);
        return bigDecimal.divide(kiloByte, 2, BigDecimal.ROUND_UP).floatValue()+"KB";
    }

    private class DownloadHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(msg.what == 0){
                    //完成文件信息的获取
                    int fileSize =msg.arg1;
                    String fileSizeDesc = "";
                    if(fileSize == -1){
                        fileSizeDesc = "未知大小";
                    }else {
                        fileSizeDesc = "大小:"+formatSize(fileSize);
                    }

                    fileSizeText.setText(fileSizeDesc);

                    String fileName = (String)msg.obj;

                    if(!TextUtils.isEmpty(fileName)){
                        fileNameText.setText("文件名:"+fileName);
                    }
                }
            }catch (Exception e){
             return;
            }
        }
    }
}

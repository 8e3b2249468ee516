/*
 * Gives the app's working folders and files under StoragePaths, creating each folder on first use,
 * and unpacks tar archives. Folder getters go through dir, so callers can write into the result at
 * once. extractArchive reads the archive as a run of 512-byte ustar headers. Each header is
 * followed by its content, padded to a multiple of 512; readFully reads the headers and copy reads
 * the content and padding.
 */
package com.zalratec.hailiangxs.utils

import android.content.Context
import com.zalratec.hailiangxs.StoragePaths
import com.zalratec.hailiangxs.XsApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.GZIPInputStream

/** Files of the app under StoragePaths (base dir: the app's external files dir, else its files dir). */
object FileUtils {

    /**
     * External storage can be unavailable, in which case getExternalFilesDir returns null and the
     * internal files dir is used instead.
     */
    @JvmStatic
    fun getBaseDir(context: Context): String =
        (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath

    @JvmStatic
    fun getBackupBaseDir(context: Context): String = context.filesDir.absolutePath

    private fun dir(path: String): File = File(path).apply { if (!exists()) mkdirs() }

    @JvmStatic
    fun getFontFile(fontType: String?): File = File(dir(StoragePaths.fontDir), "$fontType.ttf")

    @JvmStatic
    fun getBookDir(bookId: Int?): File = dir(StoragePaths.bookDir + bookId)

    /** The apk for a download url, named after the url's last path part. */
    @JvmStatic
    fun getApkFile(url: String?): File {
        // The query is cut first, then everything up to the last slash. A url ending in
        // /dl/app?x=1 gives app.apk, while a null url or one ending in a slash gives update.apk.
        var name = url?.substringBefore('?')?.substringAfterLast('/') ?: ""
        if (name.isEmpty()) name = "update"
        if (!name.endsWith(".apk")) name += ".apk"
        return File(dir(StoragePaths.apkDir), name)
    }

    @JvmStatic
    fun getDatFile(): File = File(dir(StoragePaths.dataDir), "OfflineTTSDatFiles.tar.gz")

    @JvmStatic
    fun getTempFile(): File = File.createTempFile("download", ".tmp", XsApp.getInstance().cacheDir)

    /** Every file under path, folders walked through. */
    @JvmStatic
    fun getAllFiles(path: String): List<File> = File(path).walkTopDown().filter { it.isFile }.toList()

    @JvmStatic
    fun getFolderSize(files: List<File>): Long = files.sumOf { it.length() }

    @JvmStatic
    fun deleteFile(file: File) {
        // A missing file is not an error. Folders are deleted with their contents, and anything
        // left behind raises IOException.
        if (file.exists() && !file.deleteRecursively()) throw IOException("cannot delete $file")
    }

    /** Unpacks a .tar or .tar.gz archive into destDir. */
    @JvmStatic
    fun extractArchive(archivePath: String, destDir: String) {
        val dest = dir(destDir).canonicalFile
        var input: InputStream = FileInputStream(archivePath).buffered()
        if (archivePath.endsWith(".gz") || archivePath.endsWith(".tgz")) input = GZIPInputStream(input)
        input.use { ins ->
            val header = ByteArray(512)
            while (readFully(ins, header)) {
                val name = String(header, 0, 100, Charsets.UTF_8).substringBefore('\u0000')
                // An empty name, as in the zero blocks that end a tar archive, stops reading even
                // if more bytes follow.
                if (name.isEmpty()) break
                val prefix = String(header, 345, 155, Charsets.UTF_8).substringBefore('\u0000')
                val sizeText = String(header, 124, 12, Charsets.US_ASCII).substringBefore('\u0000').trim()
                // The size field is octal text: 0000001750 gives 1000 bytes.
                val size = if (sizeText.isEmpty()) 0L else sizeText.toLong(8)
                val type = header[156].toInt().toChar()
                val out = File(dest, if (prefix.isEmpty()) name else "$prefix/$name").canonicalFile
                // Entries whose canonical path falls outside destDir, for example through ..
                // parts, are refused with IOException.
                if (!out.path.startsWith(dest.path)) throw IOException("bad entry $name")
                if (type == '5') {
                    out.mkdirs()
                } else if (type == '0' || type == '\u0000') {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { copy(ins, it, size) }
                } else {
                    // Other entry types, such as links, are skipped by reading past their content.
                    copy(ins, null, size)
                }
                // Content is padded to the next 512-byte boundary: size 1000 leaves 24 bytes to
                // skip, and size 1024 leaves none.
                val pad = (512 - size % 512) % 512
                copy(ins, null, pad)
            }
        }
    }

    private fun readFully(ins: InputStream, buf: ByteArray): Boolean {
        var off = 0
        while (off < buf.size) {
            val n = ins.read(buf, off, buf.size - off)
            if (n < 0) return false
            off += n
        }
        return true
    }

    private fun copy(ins: InputStream, out: FileOutputStream?, count: Long) {
        val buf = ByteArray(8192)
        var left = count
        while (left > 0) {
            val n = ins.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
            if (n < 0) throw IOException("archive ends early")
            out?.write(buf, 0, n)
            left -= n
        }
    }
}

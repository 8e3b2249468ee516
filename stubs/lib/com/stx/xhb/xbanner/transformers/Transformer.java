// Stand-in for XBanner's page-transformer choice (only the plain slide is drawn here).
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    Default
}

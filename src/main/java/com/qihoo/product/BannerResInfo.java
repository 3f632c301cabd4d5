package com.qihoo.product;

/**
 * A banner: an image that jumps to downloadUrl when tapped.
 */
public class BannerResInfo extends BaseResInfo {
    public int bannerType;           // -1: none given, or a big banner
    public int isActivity;
    public String title;
    public String bannerId;
    public String imageUrl;
}

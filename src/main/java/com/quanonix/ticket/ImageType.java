/*
 * Names the one picture size that the film and journal adapters ask AsyncImageLoader to pick from
 * pictureLinks.
 */
package com.quanonix.ticket;

/**
 * 类说明：图片规格，影片的pictureLinks按规格列出图片地址（"规格=地址"，以";"分隔）
 */
public enum ImageType {
	mobile_FP_240x320
}

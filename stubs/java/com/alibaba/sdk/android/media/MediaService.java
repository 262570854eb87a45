/*
 * Stand-in for the Alibaba media upload service (not served by any registry here); its upload
 * comes with the chat screen that calls it.
 */
package com.alibaba.sdk.android.media;

public class MediaService {
}

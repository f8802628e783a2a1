/*
 * Supplies one process-wide Picasso instance whose downloader is an OkHttpDownloader subclass.
 * with() builds it on the first call and returns that same instance afterwards. The constructor
 * chain fills in a default cache directory, a size from Utils and a new OkHttpClient, then
 * attaches a disk cache and sets the protocol list.
 */
package com.squareup.picasso;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class Pablo {

    private static Picasso singleton;

    public static Picasso with(Context context) {
        if (singleton == null) {
            singleton = new Picasso.Builder(context).downloader(new Http11Downloader(context)).build();
        }
        return singleton;
    }

    private static class Http11Downloader extends OkHttpDownloader {
        public Http11Downloader(Context context) {
            this(Utils.createDefaultCacheDir(context));
        }

        public Http11Downloader(File cacheDir) {
            this(cacheDir, Utils.calculateDiskCacheSize(cacheDir));
        }

        public Http11Downloader(File cacheDir, long maxSize) {
            this(cacheDir, maxSize, new OkHttpClient());
        }

        public Http11Downloader(File cacheDir, long maxSize, OkHttpClient client) {
            super(client);

            try {
                client.setCache(new com.squareup.okhttp.Cache(cacheDir, maxSize));
            } catch (IOException ignored) {
            }

            // With only HTTP_1_1 in the list, the client does not negotiate a newer protocol with
            // image servers.
            client.setProtocols(Arrays.asList(new Protocol[] { Protocol.HTTP_1_1 }));
        }
    }

}

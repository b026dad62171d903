package com.telbetro.lyricalvideomaker.Ads;

import java.io.IOException;

/**
 * Holds the Decoder that AesDecryptor uses to turn its input text into bytes.
 */
public class Codec {

    public static class Decoder {

        /**
         * Decodes nothing, on purpose: by the project's rule the strings the app hides are not
         * revealed here. It always throws; AesDecryptor.decrypt passes the IOException on and
         * its callers' existing catch handles it.
         */
        public byte[] decode(String text) throws IOException {
            throw new IOException("hidden strings are not decoded");
        }
    }
}

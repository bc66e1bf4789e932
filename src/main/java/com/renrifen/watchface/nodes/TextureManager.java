package com.renrifen.watchface.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static TextureManager sInstance;

    private final Map<String, Texture2D> mTextures = new HashMap<String, Texture2D>();

    public static TextureManager sharedTextureManager() {
        if (sInstance == null) {
            sInstance = new TextureManager();
        }
        return sInstance;
    }

    /**
     * Loads the asset of this file name through Director's context, once; later calls with the same
     * name return the same texture.
     */
    public Texture2D addImage(String fileName) {
        Texture2D texture = mTextures.get(fileName);
        if (texture == null) {
            try {
                InputStream in = Director.sharedDirector().mContext.getAssets().open(fileName);
                try {
                    texture = new Texture2D(BitmapFactory.decodeStream(in));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot load image " + fileName, e);
            }
            mTextures.put(fileName, texture);
        }
        return texture;
    }

    /**
     * Wraps the bitmap in a new texture; nothing is cached.
     */
    public Texture2D addImage(Bitmap bitmap) {
        return new Texture2D(bitmap);
    }
}

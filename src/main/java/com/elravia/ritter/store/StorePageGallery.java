package com.elravia.ritter.store;

public class StorePageGallery {
    public static ResultCallback selectCallback;

    public interface ResultCallback {
        void callback(Object data);
    }
}

package com.garmin.android.lib.cupidlib;

interface IBtService {
    int getState();
    void connect(String address);
    void stop(boolean notify);
    void write(in byte[] data);
}

package com.sylator.MQTT;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MQTTservice extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Request body registering a device's push token, nested under a device object created in the
 * constructor so setPushToken can delegate to it and chain.
 */
package com.gardanor.twistsecret.retrofit.model;

public class CreateDeviceRequest {

    private DeviceRequest device;

    public CreateDeviceRequest() {
        device = new DeviceRequest();
    }

    public CreateDeviceRequest setPushToken(String pushToken) {
        device.setPushToken(pushToken);
        return this;
    }

}

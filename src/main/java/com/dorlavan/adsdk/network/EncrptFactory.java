/*
 * Defines the Encrptor hook that request providers hold. The default implementation returns its
 * input unchanged and reports type 0.
 */
package com.dorlavan.adsdk.network;

public class EncrptFactory {
    public interface Encrptor {
        byte[] encrypt(byte[] data);
        int getType();
    };

    public static Encrptor defaultEncrpter(){
        return new Encrptor() {
            @Override
            public byte[] encrypt(byte[] data) {
                return data;
            }

            @Override
            public int getType() {
                return 0;
            }
        };
    }


}

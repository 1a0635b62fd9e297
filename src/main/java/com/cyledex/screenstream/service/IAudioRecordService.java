package com.cyledex.screenstream.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of AudioRecordService, which the root helper process registers with the
 * system's service manager: 1 sets a value, 2 starts the audio record test.
 */
public interface IAudioRecordService extends IInterface {
    void setValue(int value) throws RemoteException;

    void startAudioRecordTest() throws RemoteException;

    abstract class Stub extends Binder implements IAudioRecordService {
        private static final String DESCRIPTOR = "com.cyledex.screenstream.service.IAudioRecordService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                setValue(data.readInt());
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                startAudioRecordTest();
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}

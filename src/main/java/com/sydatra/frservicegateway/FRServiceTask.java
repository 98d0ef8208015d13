/*
 * Runs one session with the FR service on an AsyncTask background thread. The listener's
 * onPreExecute and onPostExecute run on the main thread around it. doInBackground connects the
 * gateway, polls every 100 ms for up to 20000 ms (200 polls), and calls onServiceReady only if the
 * connection came up. It then disconnects in both cases.
 */
package com.sydatra.frservicegateway;

import android.content.Context;
import android.os.AsyncTask;

public class FRServiceTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = FRServiceTask.class.getName();

    private static final int FRSERVICE_MAX_WAITING_TIME = 20000;
    private static final int FRSERVICE_POLLING_TIME = 100;

    private Context mContext;
    private FRTaskListener mListener;

    public interface FRTaskListener {

        void onPreExecute();

        void onServiceReady(FRServiceGateway serviceGateway);

        void onPostExecute();
    }

    public FRServiceTask(Context context, FRTaskListener listener) {
        mListener = listener;
        mContext = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        mListener.onPreExecute();
    }

    @Override
    protected final Void doInBackground(Void... params) {
        FRServiceGateway serviceGateway = FRServiceGateway.GetMe(mContext);
        int connectionWaitTime = 0;
        serviceGateway.connect(mServiceListener);
        while (!serviceGateway.isServiceConnected()
                && (connectionWaitTime < FRSERVICE_MAX_WAITING_TIME)) {
            try {
                Thread.sleep(FRSERVICE_POLLING_TIME);
                connectionWaitTime += FRSERVICE_POLLING_TIME;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (serviceGateway.isServiceConnected()) {
            mListener.onServiceReady(serviceGateway);
        }
        serviceGateway.disconnect(mServiceListener);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mListener.onPostExecute();
    }

    /**
     * Its callbacks do nothing; connection state is learned only by polling isServiceConnected.
     */
    private FRServiceGateway.ServiceStatusListener mServiceListener = new FRServiceGateway.ServiceStatusListener() {

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onServiceConnected() {
        }
    };

}

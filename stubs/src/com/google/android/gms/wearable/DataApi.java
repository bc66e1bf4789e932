// Stand-in for Google Play services' com.google.android.gms.wearable.DataApi (not served here). The
// link is on this one device: a data item put reaches every running WearableListenerService as a
// TYPE_CHANGED event on the main looper; getFdForAsset gives the asset's bytes back at once.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

/**
 * Both calls ignore the client, so neither needs connect(). Every put, even of unchanged bytes,
 * reaches each running listener service as one TYPE_CHANGED event, where the library reports only
 * real changes, and asset bytes come from memory.
 */
public final class DataApi {

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.getUri(), request.getData());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : WearableListenerService.running()) {
                    service.onDataChanged(new DataEventBuffer(
                            Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
                }
            }
        });
        return new PendingResult<>(new DataItemResult(item));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset.getData()));
    }

    public static final class DataItemResult implements Result {
        private final DataItem mDataItem;

        DataItemResult(DataItem dataItem) {
            mDataItem = dataItem;
        }

        public DataItem getDataItem() {
            return mDataItem;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static final class GetFdForAssetResult implements Result {
        private final byte[] mData;

        GetFdForAssetResult(byte[] data) {
            mData = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(mData);
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }
}

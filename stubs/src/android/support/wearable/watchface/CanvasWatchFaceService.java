// Stand-in for the Wearable support library's android.support.wearable.watchface.CanvasWatchFaceService
// (not served here). No Wear system runs here: the host (a test or the watch start) drives the engine
// by calling its callbacks. onVisibilityChanged/onAmbientModeChanged record what isVisible() and
// isInAmbientMode() return; invalidate() asks for a frame, which is drawn on the main looper one frame
// time later on the canvas of the surface holder last given to onCreate/onSurfaceCreated/onSurfaceChanged.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public class Engine extends WallpaperService.Engine {
        private static final long FRAME_MS = 16;

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                mDrawRequested = false;
                drawFrame();
            }
        };

        private SurfaceHolder mHolder;
        private boolean mDrawRequested;
        private boolean mVisible;
        private boolean mInAmbientMode;
        private WatchFaceStyle mWatchFaceStyle;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawFrame);
            mDrawRequested = false;
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mHolder = holder;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onTimeTick() {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public void invalidate() {
            if (!mDrawRequested) {
                mDrawRequested = true;
                mHandler.postDelayed(mDrawFrame, FRAME_MS);
            }
        }

        private void drawFrame() {
            if (mHolder == null) {
                return;
            }
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return; // no surface yet
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}

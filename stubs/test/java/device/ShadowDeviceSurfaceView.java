package device;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the window system's part of a SurfaceView, over Robolectric's ShadowSurfaceView,
 * whose holder never has a surface nor calls back: once the view is attached to its window, the
 * holder gets a surface and its callbacks hear surfaceCreated, then surfaceChanged.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
  @RealObject private SurfaceView view;
  private final WindowSurfaceHolder holder = new WindowSurfaceHolder();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  @Override
  public FakeSurfaceHolder getFakeSurfaceHolder() {
    return holder;
  }

  @Implementation
  @Override
  protected void onAttachedToWindow() {
    holder.surface = new Surface();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    // Width and height are read at attach, before any layout, so they may be 0, where the platform
    // reports the surface after layout.
    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
  }

  private static class WindowSurfaceHolder extends FakeSurfaceHolder {
    private Surface surface;

    @Override
    public Surface getSurface() {
      return surface;
    }
  }
}

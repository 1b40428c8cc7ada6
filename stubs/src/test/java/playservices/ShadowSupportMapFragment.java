/*
 * Stand-in for the device's map engine (Play services' Google Maps), which under
 * Robolectric never answers getMapAsync: a shadow of SupportMapFragment that hands the fragment a
 * real GoogleMap on java.lang.reflect.Proxy delegates doing the engine's part and none of the app's:
 * the camera and its moves (the app's camera-change listener is called after each), the projection
 * of the fragment's view (Web Mercator, 256 dp a tile), markers added and removed, the info window
 * the app's adapter gives, marker and bubble taps (tapMarker, tapBubble) and the tile overlay (the
 * app's tile provider is asked on a background thread for the tiles in view). It draws nothing.
 */
package playservices;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    @RealObject
    private SupportMapFragment fragment;
    private GoogleMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final List<Pin> pins = new CopyOnWriteArrayList<>();
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private Pin bubblePin;
    private View bubble;
    private TileProvider tileProvider;
    private zzn cameraListener;
    private zzi infoWindowAdapter;
    private zzat markerClick;
    private zzad bubbleClick;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(update(m.getName(), a))));
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, (p, m, a) -> ObjectWrapper.wrap(a)));
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::map));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The engine's map surface, which draws nothing here (the real fragment shows Play services' error). */
    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** A user's pan or zoom to that camera. */
    public void gesture(LatLng target, float zoom) {
        move(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    /** A tap on the marker of that title; unless the app's listener takes it, its bubble opens. */
    public void tapMarker(String title) throws RemoteException {
        for (Pin pin : pins) {
            if (pin.options.getTitle().equals(title) && (markerClick == null || !markerClick.zzb(pin.delegate))) {
                pin.showBubble();
                move(c -> new CameraPosition(pin.options.getPosition(), c.zoom, c.tilt, c.bearing));
            }
        }
    }

    /** A tap on the open bubble. */
    public void tapBubble() throws RemoteException {
        bubbleClick.zzb(bubblePin.delegate);
    }

    /** The open info window's view, as the app's adapter gave it (null when none is open). */
    public View bubble() {
        return bubble;
    }

    /** The titles of the markers on the map, sorted, comma-separated. */
    public String markers() {
        return pins.stream().map(pin -> pin.options.getTitle()).sorted().collect(Collectors.joining(","));
    }

    /** The overlay's tiles asked for so far, by "z/x/y" (TileProvider.NO_TILE where it gave none or has not answered yet). */
    public Map<String, Tile> tiles() {
        return tiles;
    }

    private Object map(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "getCameraPosition":
                return camera;
            case "moveCamera":
            case "animateCamera":
                move((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                return null;
            case "getProjection":
                return proxy(IProjectionDelegate.class, this::projection);
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (p, m, args) -> null);
            case "addMarker":
                Pin pin = new Pin((MarkerOptions) a[0]);
                pins.add(pin);
                return pin.delegate;
            case "addTileOverlay":
                tileProvider = ((TileOverlayOptions) a[0]).getTileProvider();
                fetchTiles();
                return proxy(zzag.class, (p, m, args) -> null);
            case "setOnCameraChangeListener":
                cameraListener = (zzn) a[0];
                return null;
            case "setInfoWindowAdapter":
                infoWindowAdapter = (zzi) a[0];
                return null;
            case "setOnMarkerClickListener":
                markerClick = (zzat) a[0];
                return null;
            case "setOnInfoWindowClickListener":
                bubbleClick = (zzad) a[0];
                return null;
            default: // the location layer and source, UI settings: nothing to do without a screen
                return null;
        }
    }

    private static UnaryOperator<CameraPosition> update(String name, Object[] a) {
        switch (name) {
            case "newCameraPosition":
                return c -> (CameraPosition) a[0];
            case "newLatLng":
                return c -> new CameraPosition((LatLng) a[0], c.zoom, c.tilt, c.bearing);
            case "zoomTo":
                return c -> new CameraPosition(c.target, (Float) a[0], c.tilt, c.bearing);
            default:
                throw new UnsupportedOperationException(name);
        }
    }

    /** Moves at once and, as the engine does once the view has settled, fetches tiles and tells the app. */
    private void move(UnaryOperator<CameraPosition> update) {
        camera = update.apply(camera);
        new Handler(Looper.getMainLooper()).post(() -> {
            fetchTiles();
            try {
                if (cameraListener != null) {
                    cameraListener.zzb(camera);
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private Object projection(Object proxy, Method method, Object[] a) {
        int w = width(), h = height();
        switch (method.getName()) {
            case "getVisibleRegion":
                LatLng nearLeft = at(0, h), nearRight = at(w, h), farLeft = at(0, 0), farRight = at(w, 0);
                return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
            case "toScreenLocation":
                double[] centre = world(camera.target), to = world((LatLng) a[0]);
                return ObjectWrapper.wrap(new Point((int) Math.round(to[0] - centre[0] + w / 2.0), (int) Math.round(to[1] - centre[1] + h / 2.0)));
            default: // fromScreenLocation
                Point point = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                return at(point.x, point.y);
        }
    }

    /** The world size in pixels at the camera's zoom. */
    private double scale() {
        return 256 * fragment.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    /** The Web Mercator pixel of a place at the camera's zoom. */
    private double[] world(LatLng place) {
        double lat = Math.toRadians(place.latitude);
        return new double[] {(place.longitude + 180) / 360 * scale(), (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * scale()};
    }

    private int width() {
        return fragment.getView() == null ? 0 : fragment.getView().getWidth();
    }

    private int height() {
        return fragment.getView() == null ? 0 : fragment.getView().getHeight();
    }

    /** The place at that pixel of the fragment's view. */
    private LatLng at(double x, double y) {
        double[] centre = world(camera.target);
        double wx = centre[0] - width() / 2.0 + x, wy = centre[1] - height() / 2.0 + y;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale())))), wx / scale() * 360 - 180);
    }

    /** Asks the tile provider, on a thread of the engine's own, for the tiles in view not yet asked for. */
    private void fetchTiles() {
        if (tileProvider == null || fragment.getView() == null) {
            return;
        }
        int z = (int) camera.zoom;
        double tile = scale() / Math.pow(2, z);
        double[] topLeft = world(at(0, 0)), bottomRight = world(at(width(), height()));
        TileProvider provider = tileProvider;
        for (int x = (int) (topLeft[0] / tile); x <= (int) (bottomRight[0] / tile); x++) {
            for (int y = (int) (topLeft[1] / tile); y <= (int) (bottomRight[1] / tile); y++) {
                String key = z + "/" + x + "/" + y;
                int tx = x, ty = y;
                if (tiles.putIfAbsent(key, TileProvider.NO_TILE) == null) {
                    new Thread(() -> {
                        Tile image = provider.getTile(tx, ty, z);
                        tiles.put(key, image == null ? TileProvider.NO_TILE : image);
                    }).start();
                }
            }
        }
    }

    /** A marker on the map, its delegate answering Marker's calls. */
    private final class Pin {
        final MarkerOptions options;
        final zzx delegate;
        boolean shown;

        Pin(MarkerOptions options) {
            this.options = options;
            this.delegate = proxy(zzx.class, this::marker);
        }

        void showBubble() throws RemoteException {
            if (bubblePin != null && bubblePin != this) {
                bubblePin.shown = false;
            }
            bubble = infoWindowAdapter == null ? null : (View) ObjectWrapper.unwrap(infoWindowAdapter.zzc(delegate)); // getInfoWindow
            bubblePin = this;
            shown = true;
        }

        private Object marker(Object proxy, Method method, Object[] a) throws RemoteException {
            switch (method.getName()) {
                case "zzi": // getPosition
                    return options.getPosition();
                case "zzk": // getSnippet
                    return options.getSnippet();
                case "zzl": // getTitle
                    return options.getTitle();
                case "zzB": // showInfoWindow
                    showBubble();
                    return null;
                case "zzn": // remove, which closes its bubble too
                    pins.remove(this);
                case "zzm": // hideInfoWindow
                    shown = false;
                    bubble = bubblePin == this ? null : bubble;
                    return null;
                case "zzF": // isInfoWindowShown
                    return shown;
                case "zzC": // equals
                    return a[0] == proxy;
                case "zzg": // hashCode
                    return System.identityHashCode(proxy);
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getDeclaringClass() != Object.class
                ? handler.invoke(p, m, a) : m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName()));
    }
}

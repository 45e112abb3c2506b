/*
 * Shows a single vendor's location on a Google map, with a marker drawn from the vendor's image
 * when that image loads. newInstance stores name, coordinates and image URL as arguments;
 * onViewCreated reads them back and asks for the map only when a name is present, and onMapReady
 * sets the camera and either adds a plain marker or queues an image request whose listeners add
 * the marker later. The map view is wrapped in TouchInterceptLayout, which stops an enclosing
 * ScrollView or ListView, when one is found, from taking over gestures that start on the map.
 * Exceptions from the superclass lifecycle calls are caught and shown as a message.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class VendorMapFragment extends SupportMapFragment implements OnMapReadyCallback
{
	/**
	 * The camera starts at zoomLevel 10 and animates to closeZoomLevel 15 over these 2000 ms.
	 */
	private static int animationDurationMs = 2000;
	private static int zoomLevel = 10;
	private static int closeZoomLevel = zoomLevel+5;
	private static String LATITUDE_KEY = "vendor_latitude";
	private static String LONGITUDE_KEY = "vendor_longitude";
	private static String NAME_KEY = "vendor_name";
	private static String IMAGE_KEY = "vendor_image";

	private String vendorName = null;
	private double latitude = 0;
	private double longitude = 0;
	private String imageUrl = null;
	private GoogleMap map;
	private LatLng vendorLatLng;
	private ViewParent scrollParent;

	public static VendorMapFragment newInstance(Vendor vendor)
	{
		VendorMapFragment fragment = new VendorMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString(NAME_KEY, vendor.name);
		// Missing coordinates become 0, so such a vendor is placed at latitude 0, longitude 0.
		bundle.putDouble(LATITUDE_KEY,  vendor.latitude == null ?0:vendor.latitude);
		bundle.putDouble(LONGITUDE_KEY, vendor.longitude == null ? 0 : vendor.longitude);
		bundle.putString(IMAGE_KEY, vendor.getImageUrl());
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * Keeps the scrolling parent from intercepting touches meant for the map
	 */
	public class TouchInterceptLayout extends FrameLayout
	{

		public TouchInterceptLayout(final Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(final MotionEvent ev)
		{
			switch (ev.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The disallow request lasts one gesture, so it is repeated on each down event;
				// later moves of that gesture then reach the map instead of the scrolling parent.
				if (scrollParent != null) scrollParent.requestDisallowInterceptTouchEvent(true);
			}
			// The event itself is still dispatched normally to the map.
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			AppUtils.showMessageById(getActivity(),R.string.NEXTGEN_MAP_ISSUE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TouchInterceptLayout parent = new TouchInterceptLayout(getActivity());
		parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.setBackgroundResource(android.R.color.transparent);

		try
		{
			// The map view may come back attached to another parent; it is detached first, because
			// a view can have only one parent and addView would otherwise throw.
			View view = super.onCreateView(inflater, parent, savedInstanceState);
			if (view != null && view.getParent() != null && view.getParent() != parent)
			{
				ViewGroup backingParent = (ViewGroup) view.getParent();
				backingParent.removeView(view);
				parent.addView(view);
			}
			else
			{
				parent.addView(view);
			}
		}
		catch (Exception e)
		{
			AppUtils.showMessageById(getActivity(),R.string.NEXTGEN_MAP_ISSUE);
		}

		// Searched from the container the fragment is placed in; with a null container
		// scrollParent stays null and touches are not guarded.
		findScrollParent(container);
		return parent;
	}


	private boolean isScrollable(View child)
	{
		return child instanceof ScrollView || child instanceof ListView;
	}

	private void findScrollParent(View container)
	{
		View currentParent = container;
		// Only a ViewGroup is both a View and a ViewParent, so the walk climbs through view groups
		// and ends at a ScrollView or ListView, or at null once the parent is no longer a View.
		while (currentParent instanceof ViewParent)
		{
			if (isScrollable(currentParent)) break;
			ViewParent next = currentParent.getParent();
			currentParent = next instanceof View ? (View) next : null;
		}
		// Set only when the walk stopped at a scrollable view; otherwise currentParent is null
		// here.
		if (currentParent instanceof ViewParent) scrollParent = (ViewParent) currentParent;
	}

	NetworkResponse.SuccessListener<Bitmap> imageLoadedListener = new NetworkResponse.SuccessListener<Bitmap>()
	{
		@Override
		public void onResponse(Bitmap bitmap)
		{
			// The image can arrive after the map was never ready or the fragment was removed; it
			// is ignored then.
			if( map == null || !isAdded() || isDetached() )
			{
				return;
			}

			if (bitmap != null)
			{
				// Marker icon: vendor image with the map arrow centered below it
				Bitmap.Config conf = Bitmap.Config.ARGB_8888;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_map);


				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int widthArrow = bmp.getHeight();
				int heightArrow = bmp.getWidth();

				Bitmap result = Bitmap.createBitmap(width, height+widthArrow, conf);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.drawBitmap(bmp, width/2 - heightArrow/2, height, null);

				// vendorLatLng is set in onMapReady before the request is queued, so the marker
				// has a position here.
				map.addMarker(new MarkerOptions().position(vendorLatLng).title(vendorName).icon(BitmapDescriptorFactory.fromBitmap(result)));
			}
			else
				map.addMarker(new MarkerOptions().position(vendorLatLng).title(vendorName));
		}
	};

	NetworkResponse.ErrorListener imageErrorListener = new NetworkResponse.ErrorListener()
	{
		@Override
		public void onErrorResponse(ApiError error)
		{
			if( map == null || !isAdded() || isDetached() )
			{
				return;
			}

			// On an image error a plain marker is added, so the vendor is still shown.
			map.addMarker( new MarkerOptions().position(vendorLatLng).title(vendorName) );
		}
	};

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		try
		{
			super.onViewCreated(view, savedInstanceState);
			if (getArguments() != null)
			{
				// onMapReady reads all four of these fields; if it runs before this point it sees 0,0
				// and nulls.
				vendorName = getArguments().getString(NAME_KEY);
				latitude = getArguments().getDouble(LATITUDE_KEY);
				longitude = getArguments().getDouble(LONGITUDE_KEY);
				imageUrl = getArguments().getString(IMAGE_KEY);
			}

			// Without a name the map is never requested, so onMapReady never adds a marker or
			// moves the camera.
			if (vendorName != null)
			{
				getMapAsync(this);
			}
		}
		catch (Exception e)
		{
			AppUtils.showMessageById(getActivity(),R.string.NEXTGEN_MAP_ISSUE);
		}
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		this.map = map;
		if (this.map != null)
		{
			// Coordinates come from onViewCreated, which sets them before calling getMapAsync.
			vendorLatLng  = new LatLng(latitude, longitude);

			CameraPosition target = CameraPosition.fromLatLngZoom(vendorLatLng, zoomLevel);
			if (imageUrl != null)
			{
				// A square size from the image dimension resource, used for the resized image URL.
				int imageSize = (int) getResources().getDimension(R.dimen.vendor_details_image_size);
				int imageWidth = imageSize;
				int imageHeight = imageSize;
				ImageUrlResizer imageUrlResizer = new ImageUrlResizer();
				String resizedUrl = imageUrlResizer.buildResizedUrl(imageUrl, imageWidth, imageHeight);
				ImageRequest request = new ImageRequest(resizedUrl, imageLoadedListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, imageErrorListener);
				// The marker is added later by imageLoadedListener or imageErrorListener.
				AppSession.getComponent().add(request);
			}
			else {
				this.map.addMarker( new MarkerOptions().position(vendorLatLng).title(vendorName) );
			}

			// Set whether or not an image is loading: the camera jumps to zoom 10 at the vendor,
			// then animates to 15.
			this.map.moveCamera(CameraUpdateFactory.newCameraPosition(target));
			this.map.animateCamera(CameraUpdateFactory.zoomTo(closeZoomLevel), animationDurationMs, null);

		}
	}
}

/*
 * Shows one location on a Google map, with a marker carrying a name and a short description.
 * newInstance packs the coordinates and texts into the fragment's arguments as strings, and
 * onCreateView reads them back into fields, parses the coordinates to doubles and asks the
 * embedded map fragment for its map. When the map is ready, onMapReady places the marker and
 * centers the camera from those fields, so onCreateView must run first.
 */
package dk.pridenex.mitforloeb.modules.contact.contact_information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.pridenex.mitforloeb.R;
import dk.pridenex.mitforloeb.util.AbstractFragment;

public class MapFragment extends AbstractFragment implements OnMapReadyCallback {

    private String shortName;
    private String shortDescription;
    private double latitude, longitude;

    /**
     * Coordinates travel as decimal strings and are parsed only in onCreateView, so a value
     * Double.parseDouble cannot read fails there, not here; the keys must match those read in
     * onCreateView.
     */
    public static MapFragment newInstance(String latitude, String longitude, String shortName, String shortDescription){
        MapFragment mapFragment = new MapFragment();

        Bundle bundle = new Bundle();
        bundle.putString("latitude", latitude);
        bundle.putString("longitude", longitude);
        bundle.putString("short_name", shortName);
        bundle.putString("short_description", shortDescription);

        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.contact_fragment_map, container, false);

        // Retrieve the location and marker details from the arguments.
        latitude = Double.parseDouble(getArguments().getString("latitude"));
        longitude = Double.parseDouble(getArguments().getString("longitude"));
        shortName = getArguments().getString("short_name");
        shortDescription = getArguments().getString("short_description");

        // getActivity returns null when the fragment is not attached; the exception is then
        // printed and view creation continues without setting the title.
        try {
            getActivity().setTitle("Kort");
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        // The map is a child fragment declared in the inflated layout, found through the child
        // fragment manager; getMapAsync calls onMapReady later, once the map can be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(latitude, longitude);

        // Hybrid shows satellite imagery with road and place labels on top.
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(shortName).snippet(shortDescription));
        // Centers the camera on the marker at zoom level 16; moveCamera jumps there without
        // animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }
}

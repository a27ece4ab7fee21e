/*
 * Shows a map of directory search results and nearby places, and gives the selected listing a
 * summary panel with call, email, directions, share, recommend, favourite and list actions.
 * onCreateView reads the fragment arguments and stored preferences, draws result markers from the
 * "searchmap" JSON and a user-location marker, picks the camera target, and wires every listener.
 * Background AsyncTask inner classes do the network work: LoadPlaces adds nearby place markers,
 * the detail tasks fill the panel or open a detail screen, and the rest post actions, shares and
 * usage hits. They share state through fragment fields such as name, number, lat, lon, reference
 * and bizidtxt, and through model objects whose setters must run before each task is constructed.
 */
package com.dalnotor.trudon.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.adapter.ListsViewAdapter;
import static com.dalnotor.trudon.adapter.CustomListAdapter.dialogList;
import com.dalnotor.trudon.app.AppController;
import com.dalnotor.trudon.model.Actions;
import com.dalnotor.trudon.model.BrandedLocation;
import com.dalnotor.trudon.model.Count;
import com.dalnotor.trudon.model.Lists;
import com.dalnotor.trudon.model.NavItem;
import com.dalnotor.trudon.model.Place;
import com.dalnotor.trudon.model.PlaceDetails;
import com.dalnotor.trudon.model.PlacesList;
import com.dalnotor.trudon.model.SearchTerm;
import com.dalnotor.trudon.model.Share;
import com.dalnotor.trudon.util.AlertDialogManager;
import com.dalnotor.trudon.util.ConnectionDetector;
import com.dalnotor.trudon.util.GPSTracker;
import com.dalnotor.trudon.util.GooglePlaces;
import com.dalnotor.trudon.util.SessionManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.plus.PlusShare;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen fragment; one instance owns the map, the summary panel and all the tasks below, which
 * reach back into its fields instead of receiving arguments.
 */
public class PlacesMapFragment extends Fragment {

    // Google Map
    private GoogleMap map;
    /**
     * Created in onCreateView; its latitude and longitude seed the user marker and the fallback
     * logic that sets noLoc.
     */
    GPSTracker gps;
    /**
     * LoadPlaces searches around this location whenever moveLat and moveLon are both zero, that is
     * before the camera has reported any change.
     */
    Location location;
    SessionManager session;
    /**
     * Details of the currently selected listing, overwritten by LoadSingleBizDetails or
     * LoadSinglePlaceDetails and read at click time by the call, email, directions and share
     * handlers; phone and place are only copies made for the Facebook share text, and what is the
     * search term from SearchTerm.
     */
    String name = "", address = "", number = "", email = "", lat = "", lon = "", logo = "", mysite = "", website = "",distance = "",keywords="",bizid="",phone="",place="",mobisite="",what="";
    /**
     * where is the search location term and webTrendsDocIds the tracking id of the last loaded
     * directory listing; both go into every webTrends hit.
     */
    String where = "",webTrendsDocIds="";
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    GooglePlaces googlePlaces;
    // Places List
    PlacesList nearPlaces;
    // Map Places Details
    PlaceDetails placeDetails;

    /**
     * Shared by the actions and sendShare tasks: each onPreExecute replaces it with a new
     * non-cancelable dialog and the matching onPostExecute dismisses it.
     */
    ProgressDialog pDialog;
    // KEY Strings
    public static String KEY_REFERENCE = "reference";
    public static String KEY_NAME = "name";
    public static String KEY_VICINITY = "vicinity";
    /**
     * Holds the id of the listing shown in the summary panel; the "SA_" prefix test on its text
     * gates every listing action, and the detail tasks look it up again before writing to it.
     */
    TextView bizidtxt;

    View rootView;
    View mobi;
    /**
     * Snippet of the last tapped marker; it picks which detail task runs and, inside
     * LoadSingleBizDetails, which URL is requested.
     */
    String reference = "";
    /**
     * Copy of bizidtxt taken when the summary panel is tapped, so LoadSingleBizDetailsMap requests
     * the listing that was on screen at that moment.
     */
    String ref ="";
    String search = "";
    String bizId = "";
    /**
     * Set to "yes" when GPS lookup throws or reports exactly 0,0, which moves the camera to the
     * fixed fallback centre at zoom 5.
     */
    String noLoc = "";
    /**
     * Camera target from the most recent camera change; 0,0 is treated by LoadPlaces as "camera
     * not moved yet".
     */
    double moveLat=0,moveLon=0;
    ListView mylists;
    // Volley image loader
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    FloatingActionMenu menu1;
    private View mViewGroup;
    /**
     * JSON text of directory results passed in the "searchmap" argument and turned into markers in
     * onCreateView.
     */
    String SearchMap = "";
    ProgressBar progressBar;
    /**
     * "yes" centres the camera on the user at zoom 14; a missing or empty argument is normalised
     * to "no".
     */
    String userloc = "";
    private LinearLayout callButton = null;
    private LinearLayout DirectionsButton = null;
    private LinearLayout moreButton = null;
    private LinearLayout emailButton = null;
    /**
     * Docids the user has recommended, loaded from the "profilerecs" preference and kept in step
     * after each successful recommend or removal.
     */
    List<String> recsarr = new ArrayList<String>();
    /**
     * Docids the user has favourited, loaded from "profilefavs"; membership decides whether the
     * favourite action adds or deletes.
     */
    List<String> favsarr = new ArrayList<String>();
    /**
     * Parallel to listingname: index i of both lists describes the same list entry shown in the My
     * Lists dialog.
     */
    List<String> listingList = new ArrayList<String>();
    List<String> listingname = new ArrayList<String>();
    EditText inputnote;
    double dis = 0.0;
    /**
     * True when the search term exactly matches an entry of the stored branded list; such listings
     * have share, free call, recommend and favourite disabled.
     */
    Boolean Branded = false;
    String docidrecs = "";
    String docidfavs = "";
    String docidnotes = "";
    String contentnotes = "";
    String favs = "";
    String recs = "";
    String notes = "";
    private Button rec = null;
    private Button fav = null;
    private Button addnote = null;
    String Mobi = "";

    // ListItems data
    ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String, String>>();


    /**
     * Builds the whole screen: reads arguments, profile and branded data, places markers, chooses
     * the camera target and registers all click handlers; the LoadPlaces task started here
     * finishes only after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments, search keeps its initial empty value, so the non-search layout is
        // used.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            search = bundle.getString("search");
            SearchMap = bundle.getString("searchmap");
            userloc = bundle.getString("userloc");
        }
        // Normalised so the later equalsIgnoreCase("yes") check never sees null; any value other
        // than "yes" means the camera is not forced onto the user.
        if(userloc==null || userloc.length()<=0){

            userloc = "no";
        }

        // Search terms come from SearchTerm; null values are replaced with empty strings both in
        // the model and in the local copies, because what and where are later passed to
        // URLEncoder.encode and compared against the branded list.
        SearchTerm searchTerm = new SearchTerm();
        what = searchTerm.getWhat();
        where = searchTerm.getWhere();

        if(searchTerm.getWhat()==null)
        {
            searchTerm.setWhat("");
        }
        if(searchTerm.getWhere()==null)
        {
            searchTerm.setWhere("");
        }

        if(what==null)
        {
            what = "";
        }
        if(where==null)
        {
            where = "";
        }

        ((MainActivity)getActivity()).loadDrawsHide();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        // Search mode inflates the layout with the floating menu and records a "Map Page" screen
        // view through the application's analytics Tracker.
        if (search.equalsIgnoreCase("yes")) {
            final NavItem nav = new NavItem();
            nav.setPage("ListView");
            rootView = inflater.inflate(R.layout.map_places_search, container, false);
            Tracker t = ((AppController) getActivity().getApplication()).getTracker(
                    AppController.TrackerName.APP_TRACKER);
            t.setScreenName("Map Page");
            t.send(new HitBuilders.AppViewBuilder().build());
            // The summary panel starts hidden and is only shown by a marker tap.
            mViewGroup = rootView.findViewById(R.id.viewsContainer);
            mViewGroup.setVisibility(View.GONE);
            menu1 = (FloatingActionMenu) rootView.findViewById(R.id.map_btn);

            // The floating menu button switches to the list view of the same results; the
            // transaction is not added to the back stack, so Back does not return to this map.
            menu1.setOnMenuButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ListViewFragment ListViewFragment = new ListViewFragment();
                    // Insert the fragment by replacing any existing fragment
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, ListViewFragment);
                    fragmentTransaction.commit();

                }
            });


        } else {
            // Home mode uses the plain map layout and clears the stored search term; the local
            // what was already read above, so it keeps its value for this screen.
            NavItem nav = new NavItem();
            nav.setPage("Home");
            SearchTerm st = new SearchTerm();

            st.setWhat("");
            rootView = inflater.inflate(R.layout.map_places, container, false);
            mViewGroup = rootView.findViewById(R.id.viewsContainer);
            mViewGroup.setVisibility(View.GONE);
        }
        bizidtxt = (TextView) rootView.findViewById(R.id.bizid);
        final TextView disttxt = (TextView) rootView.findViewById(R.id.distance);
        LinearLayout bizClick = (LinearLayout)rootView.findViewById(R.id.laytop);


        // For a logged-in user the saved favourites and recommendations are JSON arrays of
        // objects, each carrying a "docid"; only those ids are kept. A parse error is only
        // printed, leaving the list with whatever was read before it.
        session = new SessionManager(getActivity());
        if (session.isLoggedIn()) {
            SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            favs = sharedpreferences.getString("profilefavs", null);
            notes = sharedpreferences.getString("profilenotes", null);
            recs = sharedpreferences.getString("profilerecs", null);

            try {
                JSONArray oparray = new JSONArray(favs);
                for (int i = 0; i < oparray.length(); i++) {
                    JSONObject obj = oparray.getJSONObject(i);
                    docidfavs = (String) obj.get("docid");
                    favsarr.add(docidfavs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONArray oparray = new JSONArray(recs);
                for (int i = 0; i < oparray.length(); i++) {
                    JSONObject obj = oparray.getJSONObject(i);
                    docidrecs = (String) obj.get("docid");
                    recsarr.add(docidrecs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // brandedList is stored in list toString form, for example "[Acme, Zeta]"; stripping the
        // brackets and splitting on ", " gives ["Acme", "Zeta"].
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String brandedList = sharedpreferences.getString("brandedList", null);
        String bandlst = brandedList.replaceAll("\\[", "").replaceAll("\\]", "");
        List<String> Brand = new ArrayList<String>(Arrays.asList(bandlst.split(", ")));

        // Branded becomes true only when what equals one entry exactly and case-sensitively: what
        // "Zeta" matches, "zeta" does not. The outcome depends only on that contains test, not on
        // the loop index.
        for(int i=0;i<Brand.size();i++) {
            if (Brand.contains(what)) {
                Branded = true;
            }
        }
        SearchTerm st = new SearchTerm();
        if(st.getWhat()==null){
            st.setWhat("");
        }

        // Any exception from GPSTracker, or a reported position of exactly 0,0, switches to the
        // fixed fallback coordinates and marks noLoc so the camera zooms out to level 5.
        LatLng userLocation;
        try {
            gps = new GPSTracker(getActivity());
            userLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
        } catch (Exception e) {
            noLoc = "yes";
            userLocation = new LatLng(-30.683189, 24.089581);
        }
        if( userLocation.latitude == 0 && userLocation.longitude == 0){
            noLoc = "yes";
            userLocation = new LatLng(-30.683189, 24.089581);
        }
        // The bar stays hidden until LoadPlaces.onPreExecute shows it; LoadPlaces starts before
        // map is assigned, but its onPostExecute runs on the main thread after this method has
        // returned, so map is set by then.
        progressBar = (ProgressBar) rootView.findViewById(R.id.pg_loadmap);
        progressBar.setVisibility(View.GONE);
        new LoadPlaces().execute();

        // **** Map Load *****//
        map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.map)).getMap();

        // The map comes from the child SupportMapFragment declared in the inflated layout under
        // R.id.map.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);

        // Prepares the Maps classes, such as BitmapDescriptorFactory, that the marker icon calls
        // below rely on.
        MapsInitializer.initialize(getActivity());
        // Returning null from getInfoWindow keeps the default window frame, and getInfoContents
        // fills it with a layout showing only the marker title.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                    return null;
            }


            @Override
            public View getInfoContents(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView poititle = (TextView)v.findViewById(R.id.poititle);
                poititle.setText(marker.getTitle());
                return v;
            }
        });
        try {
        // Every '[' and ']' anywhere in the text is removed before the objects are wrapped in a
        // results array, so nested arrays inside a result are flattened; for example
        // "[{...},{...}]" becomes {"results":[{...},{...}]}.
        String SearchMapNew = "{\"results\":["+ SearchMap.replaceAll("\\[","").replaceAll("\\]","") +"]}";
        JSONObject jsnobject = new JSONObject(SearchMapNew);
        JSONArray jsonArray =  jsnobject.getJSONArray("results");
        for (int i=0; i < jsonArray.length(); i++)
        {
            JSONObject obj = jsonArray.getJSONObject(i);
            bizId = obj.get("docid").toString();
            String bizname = obj.get("name").toString();
            String bizaddress = obj.get("address").toString();
            // Each result must have tel and metadata objects plus name, address and logo; a
            // missing key throws JSONException, which ends the loop and keeps markers already
            // added.
            JSONObject phone = (JSONObject)obj.get("tel");
            String biznumber = phone.get("main").toString();
            JSONObject meta = (JSONObject)obj.get("metadata");
            // Coordinates default to 0,0 when metadata is null, placing that marker at 0,0.
            double bizlon = 0;
            double bizlat = 0;
            if(meta!=null) {
                bizlon =  meta.getDouble("lon");
                bizlat = meta.getDouble("lat");

            }
            String logo = obj.get("logo").toString();
            // Directory ids are forced to carry the "SA_" prefix, for example "123" becomes
            // "SA_123"; the marker click handler uses that prefix to choose the directory lookup
            // over the Google Places lookup.
            if(!bizId.contains("SA_")){
                bizId = "SA_" + bizId;
            }
            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(bizlat, bizlon))
                    .title(bizname);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinyp1));
            // The snippet carries the listing id; the click handler reads it back as reference.
            marker.snippet(bizId);
            map.addMarker(marker);

        }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Marker for User Location
        MarkerOptions marker = new MarkerOptions()
                .position(userLocation)
                .title("My Location");
        // The user marker has the title "My Location" and no snippet; the click handler ignores
        // exactly that pair, so it never opens the summary panel.
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin0));
        map.addMarker(marker);

        // Centre coordinates of the current results come from Count as strings; a null value on
        // either axis makes both "0", which later means "no results centre".
        Count ls = new Count();
        String newlat = ls.getCentXcoord();
        String newlon = ls.getCentYcoord();
        if(newlat==null || newlon==null){
            newlat = "0";
            newlon = "0";
        }
        double lati = Double.parseDouble(newlat);
        double loni = Double.parseDouble(newlon);
        final LatLng resultsCentre = new LatLng(lati, loni);
        // The branded centre is read the same way from BrandedLocation, defaulting to 0,0 when
        // either coordinate is null.
        BrandedLocation bl = new BrandedLocation();
        String newlatbrand = bl.getCentXcoord();
        String newlonbrand = bl.getCentYcoord();
        if(newlatbrand==null || newlonbrand==null){
            newlatbrand = "0";
            newlonbrand = "0";
        }
        double latibrand = Double.parseDouble(newlatbrand);
        double lonibrand = Double.parseDouble(newlonbrand);
        final LatLng brandedCentre = new LatLng(latibrand, lonibrand);
        // Camera target precedence: userloc "yes" wins with zoom 14, then missing GPS with the
        // fallback point at zoom 5, then a branded search at zoom 12, then a results centre with
        // both coordinates non-zero at zoom 12, else the fixed default at zoom 5. Example: userloc
        // "no", GPS working, not branded, Count centre null gives the default branch.
        if(userloc.equalsIgnoreCase("yes")) {

            // Animate the camera to the user's location with a zoom of 14.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userLocation).zoom(14).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }else if(noLoc.equalsIgnoreCase("yes")){
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userLocation).zoom(5).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }else if(Branded){
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(brandedCentre).zoom(12).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }else if(resultsCentre.latitude != 0 && resultsCentre.longitude != 0){
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(resultsCentre).zoom(12).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }else{
            final LatLng defaultCentre = new LatLng(-30.683189, 24.089581);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(defaultCentre).zoom(5).build();
            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        }

        // Tapping a listing marker shows the panel, clears the previous logo and address so stale
        // data is not shown while loading, and starts the detail task chosen by the "SA_" prefix
        // of the snippet.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                if(marker.getTitle().equalsIgnoreCase("My Location") && marker.getSnippet()==null ) {
                }else {
                    mViewGroup.setVisibility(View.VISIBLE);
                    NetworkImageView thumbNail = (NetworkImageView) rootView
                            .findViewById(R.id.thumbnail);
                    TextView lbl_address = (TextView) rootView.findViewById(R.id.address);
                    thumbNail.setImageUrl("", imageLoader);
                    lbl_address.setText("");
                    reference = marker.getSnippet();
                    // Only directory markers carry "SA_"; LoadPlaces markers carry a Google place
                    // reference and go to LoadSinglePlaceDetails.
                    if (marker.getSnippet().contains("SA_")) {
                        new LoadSingleBizDetails().execute(reference);
                    } else {
                        new LoadSinglePlaceDetails().execute(reference);
                    }
                }
                // Returning false keeps the map's default marker behaviour, which shows the info
                // window and moves the camera; that move fires the camera listener and so another
                // LoadPlaces.
                return false;
            }
        });

        // Tapping empty map hides the summary panel again; the selected listing fields keep their
        // values.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                mViewGroup.setVisibility(View.GONE);
            }
        });

        // Every camera change, including the animations started above and marker-tap moves, stores
        // the new target and starts another nearby-places search around it.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                moveLat = map.getCameraPosition().target.latitude;
                moveLon = map.getCameraPosition().target.longitude;
                new LoadPlaces().execute();

            }
        });

        // Tapping the summary panel records a "details" hit and, for directory listings only,
        // fetches full details and opens DetailFragment; places without the "SA_" id get a toast.
        bizClick.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                Count distance = new Count();
                // The link type is set on Count before webTrends is started because that task
                // reads it back from a new Count in its background method.
                distance.setLinktype("details");
                //Web Trends *************
                new webTrends().execute();

                // Saves the distance text shown in the panel so LoadSingleBizDetailsMap can pass
                // it to the detail screen through Count.
                distance.setDistance(disttxt.getText().toString());

                ref = bizidtxt.getText().toString();
                if (bizidtxt.getText().toString().contains("SA_")) {
                    new LoadSingleBizDetailsMap().execute(ref);
                } else {
                    Toast toast = Toast.makeText(getActivity(),"This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // The distance text is taken from Count once, when the view is created.
        String dist = new Count().getDistance();
        disttxt.setText(dist);

        final TextView txph = (TextView)rootView.findViewById(R.id.phonetxt);

        callButton = (LinearLayout)rootView.findViewById(R.id.layphone);
        moreButton = (LinearLayout)rootView.findViewById(R.id.laymore);
        emailButton = (LinearLayout)rootView.findViewById(R.id.layemail);
        DirectionsButton = (LinearLayout)rootView.findViewById(R.id.laydirections);
        // Opens a chooser for a mailto intent using the email field read at click time; the field
        // is only filled by LoadSingleBizDetails, so after a Google place is selected it keeps the
        // last directory value or stays empty.
        emailButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String address = email;
                String subject = "Directory Contact";
                String body = "";
                String chooserTitle = "Directory App";
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + address));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
                getActivity().startActivity(Intent.createChooser(emailIntent, "Directory Contact"));

            }
        });

        // Set once here while number is still empty; the detail tasks rewrite this label when a
        // listing loads.
        txph.setText("Call "+number);
        // Dials the selected listing directly with ACTION_CALL, which needs the phone call
        // permission on the device.
        callButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Count call = new Count();
                call.setLinktype("telephone");

                //Web Trends *************
                new webTrends().execute();
                Intent myIntent ;
                String num = number;

                // The literal "null" check covers values copied from JSON nulls, which come
                // through optString as the text "null".
                if (num == null || num.equalsIgnoreCase("null")) {
                    Toast.makeText(getActivity(), "Number not available", Toast.LENGTH_SHORT).show();
                }else{
                    myIntent = new Intent(Intent.ACTION_CALL);
                    String phNum = "tel:"+number ;
                    myIntent.setData(Uri.parse(phNum));
                    v.getContext().startActivity(myIntent);
                }


            }
        });

        // Opens a dialog of more actions for the listing in the panel; pressing Share swaps the
        // same dialog to the share layout and binds its buttons.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View w) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog);
                dialog.setTitle("More Actions");
                dialog.show();

                Button share = (Button)dialog.findViewById(R.id.share_dg);
                share.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.setContentView(R.layout.dialog_layout_share);
                        dialog.setTitle("Share");
                        dialog.show();

                        Button sms_btn = (Button)dialog.findViewById(R.id.sms_dg);
                        // Text is dimmed when the listing is not a directory listing or the search
                        // is branded, but the button stays clickable and the click shows a toast
                        // instead.
                        if (!bizidtxt.getText().toString().contains("SA_") || Branded!=false) {
                            sms_btn.setTextColor(Color.parseColor("#eae7e7"));
                        }
                        sms_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Count sharesms = new Count();
                                sharesms.setLinktype("sharesms");
                                //Web Trends *************
                                new webTrends().execute();

                                // Only directory listings outside a branded search can be shared
                                // by SMS; the first dialog is dismissed before the number prompt
                                // opens.
                                if (bizidtxt.getText().toString().contains("SA_") ) {
                                    if (!Branded) {
                                        dialog.dismiss();
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                        alertDialogBuilder.setTitle("Share via Sms");
                                        final EditText inputsms = new EditText(getActivity());
                                        inputsms.setInputType(InputType.TYPE_CLASS_PHONE);
                                        alertDialogBuilder.setView(inputsms);
                                        alertDialogBuilder
                                                .setMessage("Enter the phone number:")
                                                .setCancelable(false)
                                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Hides the soft keyboard opened by the number field
                                                        // before the request starts.
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);
                                                        com.dalnotor.trudon.model.Share sms = new com.dalnotor.trudon.model.Share();
                                                        // sendShare checks sms, then email, then freecall
                                                        // and uses the first non-null value, so the other
                                                        // two are set to null to make this SMS share the one
                                                        // chosen; the Share values are read when sendShare
                                                        // is constructed, so they are set first.
                                                        sms.setSms(inputsms.getText().toString());
                                                        sms.setEmail(null);
                                                        sms.setFreecall(null);
                                                        sms.setBizid(bizidtxt.getText().toString());
                                                        new sendShare().execute();
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(inputsms.getWindowToken(), 0);
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });

                        Button email_btn = (Button)dialog.findViewById(R.id.email_dg);
                        if (!bizidtxt.getText().toString().contains("SA_") || Branded!=false) {
                            email_btn.setTextColor(Color.parseColor("#eae7e7"));
                        }

                        email_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Count shareemail = new Count();
                                shareemail.setLinktype("shareemail");
                                //Web Trends *************
                                new webTrends().execute();

                                // Same gating and flow as SMS, with an email-typed input and the
                                // email channel chosen in sendShare.
                                if (bizidtxt.getText().toString().contains("SA_") ) {
                                    if (!Branded) {
                                        dialog.dismiss();
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                        alertDialogBuilder.setTitle("Share via Email");
                                        final EditText inputemail = new EditText(getActivity());
                                        inputemail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                        alertDialogBuilder.setView(inputemail);
                                        alertDialogBuilder
                                                .setMessage("Enter the Email address:")
                                                .setCancelable(false)
                                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);
                                                        com.dalnotor.trudon.model.Share email = new com.dalnotor.trudon.model.Share();
                                                        // Only the email value is non-null, so sendShare
                                                        // posts to its email share endpoint.
                                                        email.setEmail(inputemail.getText().toString());
                                                        email.setFreecall(null);
                                                        email.setSms(null);
                                                        email.setBizid(bizidtxt.getText().toString());
                                                        new sendShare().execute();
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(inputemail.getWindowToken(), 0);
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });

                        Button face_btn = (Button)dialog.findViewById(R.id.facebook_dg);

                        // Builds a Facebook link share with the listing name as title and "number
                        // - address" as description; the dialog is shown only when
                        // ShareDialog.canShow accepts link content, and any exception is ignored.
                        face_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                try {
                                    Count sharefb = new Count();
                                    sharefb.setLinktype("sharefb");
                                    //Web Trends *************
                                    new webTrends().execute();
                                    phone = number;
                                    place = address;

                                    FacebookSdk.sdkInitialize(getActivity());
                                    CallbackManager callbackManager = CallbackManager.Factory.create();
                                    ShareDialog shareDialog = new ShareDialog(getActivity());
                                    if (ShareDialog.canShow(ShareLinkContent.class)) {

                                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                .setContentTitle(name)
                                                .setContentDescription(phone + " - " + place)
                                                .setContentUrl(Uri.parse("http://www.directory.example"))
                                                .build();

                                        shareDialog.show(linkContent);
                                    }
                                }
                                catch (Exception e) {

                                }
                            }
                        });

                        Button twitter_btn = (Button)dialog.findViewById(R.id.twitter_dg);

                        // Sends a plain-text share to the Twitter app only: the first resolving
                        // activity whose package starts with "com.twitter.android" is made the
                        // explicit target, otherwise a toast reports that the app is missing.
                        twitter_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Count sharetwit = new Count();
                                sharetwit.setLinktype("sharetwit");
                                //Web Trends *************
                                new webTrends().execute();
                                final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                                tweetIntent.putExtra(Intent.EXTRA_TEXT, "Name : "+ name + " Number : "+number+" Address : "+ address);
                                tweetIntent.setType("text/plain");

                                final PackageManager packManager = getActivity().getPackageManager();
                                final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);

                                boolean resolved = false;
                                for(final ResolveInfo resolveInfo: resolvedInfoList){
                                    if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                                        tweetIntent.setClassName(
                                                resolveInfo.activityInfo.packageName,
                                                resolveInfo.activityInfo.name );
                                        resolved = true;
                                        break;
                                    }
                                }
                                if(resolved){
                                    dialog.getContext().startActivity(tweetIntent);
                                }else{
                                    Toast toast = Toast.makeText(getActivity(), "Twitter app isn't found", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });

                        Button google_btn = (Button)dialog.findViewById(R.id.googleplus_dg);

                        // Builds a Google+ share intent with the listing name, number and address
                        // as text and a fixed content link, then starts it from the dialog's
                        // context.
                        google_btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                Count sharegplus = new Count();
                                sharegplus.setLinktype("sharegplus");
                                //Web Trends *************
                                new webTrends().execute();
                                Intent shareIntent = new PlusShare.Builder(dialog.getContext())
                                        .setType("text/plain")
                                        .setText("Name : "+ name + " Number : "+number+" Address : "+ address)
                                                // contenturl
                                        .setContentUrl(Uri.parse("https://www.residential-directory.example")).getIntent();
                                dialog.getContext().startActivity(shareIntent);

                            }
                        });



                    }});

                // Free call uses the same dimming and gating as SMS and email; the entered number
                // goes out as the userNumber of a freecall share.
                Button freecall = (Button)dialog.findViewById(R.id.free_call_dg);
                if (!bizidtxt.getText().toString().contains("SA_") || Branded!=false) {
                    freecall.setTextColor(Color.parseColor("#eae7e7"));
                }
                freecall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Count fc = new Count();
                        fc.setLinktype("freecall");
                        //Web Trends *************
                        new webTrends().execute();

                        if (bizidtxt.getText().toString().contains("SA_") ) {
                            if (!Branded) {
                                dialog.dismiss();
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setTitle("Share via Freecall");
                                final EditText inputfreecall = new EditText(getActivity());
                                inputfreecall.setInputType(InputType.TYPE_CLASS_PHONE);
                                alertDialogBuilder.setView(inputfreecall);
                                alertDialogBuilder
                                        .setMessage("Enter the phone number:")
                                        .setCancelable(false)
                                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);
                                                com.dalnotor.trudon.model.Share freecall = new com.dalnotor.trudon.model.Share();
                                                // Only freecall is non-null, which selects the
                                                // freecall endpoint in sendShare.
                                                freecall.setFreecall(inputfreecall.getText().toString());
                                                freecall.setEmail(null);
                                                freecall.setSms(null);
                                                freecall.setBizid(bizidtxt.getText().toString());
                                                new sendShare().execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(inputfreecall.getWindowToken(), 0);
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {
                                Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });



                rec = (Button)dialog.findViewById(R.id.recommend_dg);
                // Recommendation additionally needs a logged-in session, so the text is also
                // dimmed for logged-out users.
                if (!session.isLoggedIn() || !bizidtxt.getText().toString().contains("SA_") || Branded) {
                    rec.setTextColor(Color.parseColor("#eae7e7"));
                }

                // The label and icon reflect recsarr, so a listing already recommended offers
                // removal instead.
                if (recsarr.contains(bizidtxt.getText().toString())) {
                    rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social_active,0,0,0);
                    rec.setText("Remove Recommendation");
                }else{
                    rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social,0,0,0);
                }

                rec.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Count recommend = new Count();
                        recommend.setLinktype("recommend");
                        //Web Trends *************
                        new webTrends().execute();

                        // Checks run in order: directory id, then not branded, then logged in; a
                        // logged-out user gets a dialog offering to replace this screen with
                        // LoginFragment.
                        if (bizidtxt.getText().toString().contains("SA_") ) {
                            if (!Branded) {
                                if (session.isLoggedIn() && !Branded) {
                                    dialog.dismiss();
                                    Actions rec = new Actions();
                                    // The request is passed through Actions rather than execute
                                    // arguments; actions reads these values when it is
                                    // constructed, so they must be set before new actions().
                                    rec.setRecs("yes");
                                    rec.setFavs(null);
                                    rec.setBizid(bizidtxt.getText().toString());
                                    rec.setOption("");
                                    rec.setType("");
                                    // An existing recommendation turns the request into a DELETE
                                    // of that listing, for example recsarr holding "SA_123" makes
                                    // a second tap remove it.
                                    if (recsarr.contains(bizidtxt.getText().toString())) {
                                        rec.setOption("delete");
                                    }

                                    new actions().execute();
                                } else {
                                    dialog.dismiss();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setTitle("Login Message");
                                    alertDialogBuilder
                                            .setMessage("The activity you are trying to perform requires login/registration-Please Login")
                                            .setCancelable(false)
                                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    LoginFragment profileFragment = new LoginFragment();
                                                    // Insert the fragment by replacing any existing fragment
                                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.frame_container, profileFragment);
                                                    fragmentTransaction.commit();

                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                });


                fav = (Button)dialog.findViewById(R.id.fav_dg);
                if (!session.isLoggedIn() || !bizidtxt.getText().toString().contains("SA_") || Branded) {
                    fav.setTextColor(Color.parseColor("#eae7e7"));
                }
                // The star icon reflects favsarr at the moment the dialog opens.
                if (favsarr.contains(bizidtxt.getText().toString())) {
                    fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social_active,0,0,0);
                }else{
                    fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social,0,0,0);
                }

                fav.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Count fav = new Count();
                        fav.setLinktype("favourite");
                        //Web Trends *************
                        new webTrends().execute();
                        if (bizidtxt.getText().toString().contains("SA_") ) {
                            if (!Branded) {
                                if (session.isLoggedIn() && !Branded) {


                                    // For an allowed favourite the same dialog switches to a
                                    // layout offering add or remove favourite and add to a list.
                                    dialog.setContentView(R.layout.dialog_fav);
                                    dialog.setTitle("Share");
                                    dialog.show();

                                    Button favadd = (Button) dialog.findViewById(R.id.favadd_dg);
                                    favadd.setText("Add Favourite");
                                    Button listadd = (Button) dialog.findViewById(R.id.listadd_dg);
                                    if (favsarr.contains(bizidtxt.getText().toString())) {
                                        favadd.setText("Remove Favourite");
                                    }
                                    favadd.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            dialog.dismiss();
                                            // Favourite requests leave recs null so that actions
                                            // takes its favourites branch; option "delete" is set
                                            // when the listing is already a favourite.
                                            Actions fav = new Actions();
                                            fav.setRecs(null);
                                            fav.setFavs("yes");
                                            fav.setBizid(bizidtxt.getText().toString());
                                            fav.setOption("");
                                            fav.setType("");
                                            if (favsarr.contains(bizidtxt.getText().toString())) {
                                                fav.setOption("delete");
                                            }

                                            new actions().execute();
                                        }
                                    });


                                    // Stores the listing id in Lists and opens the My Lists picker
                                    // built by mylist.
                                    listadd.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {


                                            dialog.dismiss();
                                            Lists ls = new Lists();
                                            ls.setBizid(bizidtxt.getText().toString());

                                            new mylist().execute();

                                        }
                                    });


                                } else {
                                    dialog.dismiss();
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setTitle("Login Message");
                                    alertDialogBuilder
                                            .setMessage("The activity you are trying to perform requires login/registration-Please Login")
                                            .setCancelable(false)
                                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    LoginFragment profileFragment = new LoginFragment();
                                                    // Insert the fragment by replacing any existing fragment
                                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                    fragmentTransaction.replace(R.id.frame_container, profileFragment);
                                                    fragmentTransaction.commit();

                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getActivity(), "This action cannot be performed on this Listing!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });


            }
        });


        // Reads lat and lon at click time and refuses null, "null" or empty values with a toast.
        DirectionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View w) {
                String latstr = lat;
                String lonstr = lon;
                Count directionsusage = new Count();
                directionsusage.setLinktype("getdirections");
                //Web Trends *************
                new webTrends().execute();
                if (latstr == null || lonstr == null || latstr.equalsIgnoreCase("null") || lonstr.equalsIgnoreCase("null")|| latstr.equalsIgnoreCase("")|| lonstr.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), "Location is not available", Toast.LENGTH_SHORT).show();
                }else {
                    // When the Maps app is installed its activity is targeted explicitly with a
                    // destination URL; if starting it throws, or the app is absent, a geo: query
                    // URI lets any map app show the point.
                    if (isGoogleMapsInstalled()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latstr + "," + lonstr));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            w.getContext().startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latstr + "," + lonstr ));
                            w.getContext().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latstr + "," + lonstr ));
                        w.getContext().startActivity(intent);
                    }

                }
            }
        });

        return rootView;
    }



    /**
     * Always reports no route shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Reports whether the Google Maps package is installed; getApplicationInfo throws
     * NameNotFoundException when it is not.
     */
    public boolean isGoogleMapsInstalled()
    {
        try
        {
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
   /**
    * Adds or removes a recommendation or favourite, then reloads the account profile into
    * preferences; res holds the response code of the first request and decides the result message.
    */
   public class actions extends AsyncTask<String, String, String> {

        int res = 0;

        /**
         * These fields are read once, when the task is constructed on the main thread, so later
         * changes to Actions do not affect a running task.
         */
        Actions ac = new Actions();
        final String inputrec = ac.getRecs();
        final String inputfav = ac.getFavs();
        final String bizid = ac.getBizid();
        final String option = ac.getOption();
        final String type = ac.getType();

        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Processing...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonString ="";
            String baseURL = "";
            try {

                // recs takes priority over favs; the body is {"businessId": id}, and a delete
                // appends the id to the path and sends no body. If neither value is set baseURL
                // stays empty, new URL throws, res stays 0 and the error toast shows.
                if(inputrec!=null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("businessId", bizidtxt.getText().toString());
                    jsonString = jsonObject.toString();

                    if(option.equalsIgnoreCase("delete")){
                        baseURL = "https://www.directory.example/api/recommend/"+bizidtxt.getText().toString();
                    }else{
                        baseURL = "https://www.directory.example/api/recommend/";
                    }
                }else if(inputfav!=null) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("businessId", bizidtxt.getText().toString());
                    jsonString = jsonObject.toString();

                    if(option.equalsIgnoreCase("delete")){
                        baseURL = "https://www.directory.example/api/favourites/"+bizidtxt.getText().toString();
                    }else{
                        baseURL = "https://www.directory.example/api/favourites/";
                    }

                }


                final String contentToPost = jsonString;
                HashMap<String, String> user = session.getUserDetails();
                String userauth = user.get("auth");

                URL obj = new URL(baseURL);
                HttpURLConnection urlConnection = (HttpURLConnection) obj.openConnection();
                // Option "delete" gives DELETE, type "edit" gives PUT and anything else POST;
                // callers in this fragment set type to "" so add requests use POST.
                if(option.equalsIgnoreCase("delete")) {
                    urlConnection.setRequestMethod("DELETE");
                }else if(type.equalsIgnoreCase("edit")) {
                    urlConnection.setRequestMethod("PUT");
                    urlConnection.setRequestProperty("Content-Length", ""+ contentToPost.length());
                }
                else{
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Length", ""+ contentToPost.length());
                }
                // Both the fixed Authorization-Token header and the session's Basic credentials
                // are sent with the request.
                urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                urlConnection.setRequestProperty("Authorization", "Basic " + userauth);
                // A body is only written for non-delete requests, after enabling output and
                // setting the JSON content headers.
                if(!option.equalsIgnoreCase("delete")) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    OutputStream stream = urlConnection.getOutputStream();
                    stream.write(contentToPost.getBytes());
                    stream.close();
                }

                // Reading the response code sends the request; the account reload below runs
                // whatever this code is.
                res = urlConnection.getResponseCode();

                //reload the account data
                String baseURLacc = "https://www.directory.example/api/accounts/";


                // Fetches the account so the saved profile lists, favourites, recommendations and
                // notes match the server after the change.
                HttpURLConnection urlConnection2 = (HttpURLConnection) new URL(baseURLacc).openConnection();

                String Auth = "YOUR_AUTHORIZATION_TOKEN";
                urlConnection2.setRequestProperty("Authorization-Token", Auth);
                urlConnection2.setRequestProperty("Authorization", "Basic " + userauth);

                urlConnection2.getResponseCode();
                InputStream is = urlConnection2.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);

                int numCharsRead;
                char[] charArray = new char[1024];
                StringBuffer sb = new StringBuffer();
                // Reads the whole response in 1024-char chunks until read returns -1.
                while ((numCharsRead = isr.read(charArray)) > 0) {
                    sb.append(charArray, 0, numCharsRead);
                }
                String result = sb.toString();
                isr.close();
                urlConnection2.disconnect();
                urlConnection.disconnect();

                // The account JSON must hold an "info" object with lists, favs, recs and notes;
                // each is saved as JSON text, the same form onCreateView and mylist parse back.
                JSONObject json = new JSONObject(result);
                JSONObject info = json.getJSONObject("info");
                SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();

                e.putString("profilelists", info.get("lists").toString());
                e.putString("profilefavs", info.get("favs").toString());
                e.putString("profilerecs", info.get("recs").toString());
                e.putString("profilenotes", info.get("notes").toString());

                e.commit();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

       @Override
        protected void onPostExecute(String file) {

           if (pDialog != null) {pDialog.dismiss();}
            // Only HTTP 200 counts as success; any other code, or 0 after an exception, shows the
            // error toast and leaves the buttons and arrays unchanged.
            if (res == HttpURLConnection.HTTP_OK) {
                if (inputrec != null) {
                    if(option.equalsIgnoreCase("delete")) {
                        // Updates the recommend button last created in the More dialog and the
                        // local recsarr, so reopening the dialog shows the new state without
                        // reparsing preferences.
                        rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social,0,0,0);
                        Toast toast = Toast.makeText(getActivity(), "Recommend removed successfully", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        recsarr.remove(bizid);
                    }else{
                        rec.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_social_active,0,0,0);
                        Toast toast = Toast.makeText(getActivity(), "Recommended successfully", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        recsarr.add(bizid);
                    }
                } else if (inputfav != null) {
                    if(option.equalsIgnoreCase("delete")) {
                        // Same update for favourites: the icon and favsarr change to match the add
                        // or delete that succeeded.
                        fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social,0,0,0);
                        Toast toast = Toast.makeText(getActivity(), "Favourite removed successfully", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        favsarr.remove(bizid);
                    }else{
                        fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.star_social_active,0,0,0);
                        Toast toast = Toast.makeText(getActivity(), "Favourite added successfully", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        favsarr.add(bizid);
                    }

                }


            }else {
                Toast toast = Toast.makeText(getActivity(), "Error adding , please try again!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            super.onPostExecute(file);
        }
    }
    /**
     * Builds the My Lists dialog from the saved profile lists, then appends a "Create New List"
     * entry.
     */
    public class mylist extends AsyncTask<String, String, String> {

        JSONArray oparray;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Both lists are cleared first, because they are fragment fields reused on every
                // run.
                listingList.clear();
                listingname.clear();

                SharedPreferences sharedpreferences2 = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String lists = sharedpreferences2.getString("profilelists", null);

                try {
                    // Each list entry needs an Integer "listid" and a String "listName"; a
                    // different type throws ClassCastException, caught by the outer handler.
                    // Example: [{"listid":7,"listName":"Work"}] gives names ["Work","Create New
                    // List"] and ids ["7","1"].
                    oparray = new JSONArray(lists);
                    for (int i = 0; i < oparray.length(); i++) {
                        JSONObject obj = oparray.getJSONObject(i);
                        Integer listId = (Integer) obj.get("listid");
                        String listName = (String) obj.get("listName");

                        listingList.add(Integer.toString(listId));
                        listingname.add(listName);
                    }
                    // The extra entry always sits last with id "1"; it is only appended when the
                    // whole array parsed.
                    listingname.add("Create New List");
                    listingList.add(Integer.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }



        @Override
        protected void onPostExecute(String file) {
            // The dialog is stored in the statically imported dialogList field of
            // CustomListAdapter, where code outside this fragment can reach it.
            dialogList = new Dialog(getActivity());

            // Names and ids are passed as same-length arrays so ListsViewAdapter can pair them by
            // index.
            String[] name = listingname.toArray(new String[listingname.size()]);
            String[] id = listingList.toArray(new String[listingList.size()]);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_listsview, null);
            mylists = (ListView) view.findViewById(R.id.list_listsview);
            ListsViewAdapter adaptermylist = new ListsViewAdapter(getActivity(), name,id);
            mylists.setAdapter(adaptermylist);
            dialogList.setContentView(view);
            dialogList.setTitle("My Lists");
            dialogList.show();

            super.onPostExecute(file);
        }
    }



    /**
     * Sends one usage hit as a GET request whose query string carries the listing id, the link
     * type last set on Count, the search terms and device details.
     */
    public  class webTrends extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String baseURL = "http://logs.directory.example/YOUR_DCS_ID/dcs.gif?";
                String build = Build.VERSION.RELEASE;
                String ip = "";
                String PostMe = "";
                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        getActivity().getPackageName(), 0);

                // The app versionName must parse as a double, for example "2.1"; a value such as
                // "2.1.3" throws and the hit is not sent.
                final double versionvalue = Double.parseDouble(info.versionName);

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                Count ct = new Count();
                // linktype is read in the background, so it reflects Count at the time this runs,
                // not necessarily when the task was started.
                String linktype = ct.getLinktype();

                // Uses the last non-loopback address found
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                // Walks every interface and keeps the last non-loopback address seen, which may be
                // IPv4 or IPv6.
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {

                            ip = inetAddress.getHostAddress().toString();
                        }
                    }
                }

                // The base URL already ends with "?", so the query starts "?&mainreq=1"; what and
                // where are URL-encoded, for example "car hire" becomes "car+hire".
                PostMe = baseURL +"&mainreq="+1+ "&show_listingId=" + webTrendsDocIds + "&linktype=" + ct.getLinktype() + "&search_what=" + URLEncoder.encode(what, "UTF-8").trim()+ "&search_where=" + URLEncoder.encode(where, "UTF-8").trim() + "&WT.jv=" + build + "&WT.fv=" + versionvalue + "&WT.sr=" + width + "x" + height + "&WT.vtid=" + ip;
                URL obj = new URL(PostMe);

                // The connection is only opened when the response code is requested, so that call
                // is what actually sends the hit; any failure is printed and ignored.
                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                conn.setRequestMethod("GET");
                //Response Code
                int rcd = conn.getResponseCode();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

        }

    }
    /**
     * Posts an SMS, email or free call share of a listing; the channel is the first non-null value
     * among sms, email and freecall read when the task is constructed.
     */
    public class sendShare extends AsyncTask<String, String, String> {

        int res = 0;

        Share sh = new Share();
        final String inputsms = sh.getSms();
        final String inputemail = sh.getEmail();
        final String inputfreecall = sh.getFreecall();
        final String bizid = sh.getBizid();

        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            String jsonString ="";
            String baseURL = "";
            try {

                // SMS and email send the entered value as "contact", free call sends it as
                // "userNumber"; all include businessId from Share, not from bizidtxt.
                if(inputsms!=null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("contact", inputsms);
                    jsonObject.put("businessId", bizid);
                    jsonString = jsonObject.toString();
                    baseURL = "https://www.directory.example/api/share/sms";
                }else if(inputemail!=null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("contact", inputemail);
                    jsonObject.put("businessId", bizid);
                    jsonString = jsonObject.toString();
                    baseURL = "https://www.directory.example/api/share/email";
                }else if(inputfreecall!=null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userNumber", inputfreecall);
                    jsonObject.put("businessId", bizid);
                    jsonString = jsonObject.toString();
                    // If none of the three is set, baseURL stays empty, new URL throws, res stays
                    // 0 and the error toast shows.
                    baseURL = "https://www.directory.example/api/share/freecall";
                }

                Log.d("url 2",baseURL);

                final String contentToPost = jsonString;
                url = new URL(baseURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Unlike actions, only the fixed Authorization-Token header is sent, without the
                // session's Basic credentials.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                urlConnection.setRequestProperty("Content-Length", ""+ contentToPost.length());
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                OutputStream stream = urlConnection.getOutputStream();
                stream.write(contentToPost.getBytes());
                stream.close();

                // Reading the response code completes the request; only 200 is reported as
                // success.
                res = urlConnection.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file) {

            if (pDialog != null) {pDialog.dismiss();}
            // The success message is chosen in the same order as the request: sms, then email,
            // then freecall.
            if (res == HttpURLConnection.HTTP_OK) {
                if (inputsms != null) {
                    Toast toast = Toast.makeText(getActivity(), "SMS sent successfully", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (inputemail != null) {

                    Toast toast = Toast.makeText(getActivity(), "Email sent successfully", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (inputfreecall != null) {
                    Toast toast = Toast.makeText(getActivity(), "Free Call sent successfully", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }else {
                Toast toast = Toast.makeText(getActivity(), "Error sending , please try again!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            super.onPostExecute(file);
        }
    }
    /**
     * Fills the summary panel for a directory listing; the background method only builds and
     * queues a Volley request, and the panel is updated in its response listener.
     */
    class LoadSingleBizDetails extends AsyncTask<String, String, String> {

        String bizlogo = "";
        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... args) {

            String url = "" ;

            try {
                // References without "_BUS" drop their first three characters, the added "SA_",
                // and use the branded list endpoint: "SA_123" requests getDetails/123, while
                // "SA_X_BUS" goes to business/details/SA_X_BUS unchanged.
                if(!reference.contains("_BUS")){
                    String newRef = reference.substring(3);
                    url = "http://www.directory.example/api/mobilebrandedlist/getDetails/"+newRef;
                }else{
                    url = "http://www.directory.example/api/business/details/"+ reference;
                }
            }catch (Exception e){

            }
            try {

                JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // optString yields "" for missing keys, but metadata and tel
                                    // are fetched with get, so a missing one throws and leaves
                                    // lat, lon and number from the previous listing.
                                    name = response.optString("name");
                                    address = response.optString("address");
                                    mobisite = response.optString("mobisite");
                                    email = response.optString("email");
                                    bizlogo = response.optString("logo");
                                    webTrendsDocIds = response.optString("webTrendsDocId");

                                    JSONObject meta = (JSONObject)response.get("metadata");
                                    lat =  meta.optString("lat");
                                    lon =  meta.optString("lon");

                                    JSONObject phone = (JSONObject)response.get("tel");
                                    number = phone.optString("main");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }catch (Exception e){

                                }

                                String latstr = lat;
                                String lonstr = lon;
                                if (latstr == null || latstr.equalsIgnoreCase("null") || latstr.equalsIgnoreCase("")) {
                                }
                                if (lonstr == null || lonstr.equalsIgnoreCase("null") || lonstr.equalsIgnoreCase("")) {
                                }

                                // The address label is HTML: the name in bold on one line, then
                                // "Address:" and the address.
                                String msg = "<strong>" + name + "</strong><br />Address: "+ address;
                                NetworkImageView thumbNail = (NetworkImageView) rootView
                                        .findViewById(R.id.thumbnail);
                                TextView lbl_address = (TextView) rootView.findViewById(R.id.address);
                                bizidtxt = (TextView) rootView.findViewById(R.id.bizid);
                                String logopath = bizlogo;
                                // The panel id becomes the marker reference, so the summary tap
                                // and the More dialog actions work on this listing.
                                bizidtxt.setText(reference);

                                String logo="";
                                // A usable logo name builds the logo GIF URL; null, empty or
                                // "null" falls back to a no-image picture.
                                if(logopath!=null && logopath.length()>0 && !logopath.equalsIgnoreCase("null")) {
                                   logo = "http://www.directory.example/timgs//"+logopath+".gif";
                                }else {
                                    logo = "http://m.directory.example/Assets/images/noimage_yp.png";
                                }

                                thumbNail.setImageUrl(logo, imageLoader);
                                lbl_address.setText(Html.fromHtml(msg));
                                ((TextView) rootView.findViewById(R.id.phonetxt)).setText("Call " + number);

                            }
                        }, new Response.ErrorListener() {
                    // Errors are ignored, so on a failed request the panel keeps the cleared
                    // thumbnail and address set by the marker click.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    // Sends JSON content type and the fixed Authorization-Token header; no user
                    // credentials are needed for this lookup.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        String Auth = "YOUR_AUTHORIZATION_TOKEN";
                        headers.put("Authorization-Token", Auth);

                        return headers;
                    }
                };

                AppController.getInstance().addToRequestQueue(getRequest);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Loads full details of the listing in ref and opens DetailFragment with them, adding the
     * transaction to the back stack so Back returns to the map.
     */
    class LoadSingleBizDetailsMap extends AsyncTask<String, String, String> {
        /**
         * These task fields shadow the fragment's lat, lon and number, so the fragment values used
         * by the panel buttons are left unchanged here.
         */
        String lat = "";
        String lon = "";
        String bizname ="";
        String bizaddress="";
        String bizlogo = "";
        String bizmysite = "";
        String bizwebsite = "";
        String bizkeywords="";
        String number = "";
        @Override
        protected void onPreExecute() {

        }

        protected String doInBackground(String... args) {
            String url = "" ;
            try {
                // Same mapping as LoadSingleBizDetails with the test inverted: "_BUS" ids use
                // business details with the full id, others drop their first three characters for
                // the branded endpoint.
                if(ref.contains("_BUS")){
                    url = "https://www.directory.example/api/business/details/"+ ref;
                }else{
                    url = "https://www.directory.example/api/mobilebrandedlist/getDetails/"+ ref.substring(3);
                }
            }catch (Exception e){

            }

            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Every field is read with get, so any missing key throws
                                // JSONException and no navigation happens.
                                bizname = response.get("name").toString();
                                bizaddress = response.get("address").toString();
                                bizlogo = response.get("logo").toString();
                                bizmysite = response.get("mysite").toString();
                                bizwebsite =  response.get("website").toString();
                                mobisite = response.get("mobisite").toString();
                               webTrendsDocIds = response.get("webTrendsDocId").toString();

                                JSONObject meta = (JSONObject)response.get("metadata");
                                lat =  meta.getString("lat").toString();
                                lon =  meta.getString("lon").toString();
                                bizkeywords = meta.getString("keywords").toString();

                                JSONObject phone = (JSONObject)response.get("tel");
                                number = phone.get("main").toString();

                                // The distance comes from Count, where the summary tap stored the
                                // panel's distance text just before starting this task.
                                Count distance = new Count();
                                String dist = distance.getDistance();

                                DetailFragment BizFragment = new DetailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("name", bizname);
                                bundle.putString("address", bizaddress);
                                bundle.putString("number", number);
                                // email is the fragment field from the last LoadSingleBizDetails,
                                // and bizid is reference, the last tapped marker, rather than ref.
                                bundle.putString("email", email);
                                bundle.putString("lat", lat);
                                bundle.putString("lon", lon);
                                bundle.putString("logo", bizlogo);
                                bundle.putString("mysite", bizmysite);
                                bundle.putString("website", bizwebsite);
                                bundle.putString("distance", dist);
                                bundle.putString("keywords", bizkeywords);
                                bundle.putString("bizid", reference);
                                bundle.putString("mobisite", mobisite);
                                bundle.putString("webTrendsDocIds", webTrendsDocIds);
                                BizFragment.setArguments(bundle);
                                // Insert the fragment by replacing any existing fragment
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.frame_container, BizFragment, "BizFragment");
                                fragmentTransaction.addToBackStack("BizFragment");
                                fragmentTransaction.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                // This request adds the session's Basic credentials to the fixed
                // Authorization-Token header.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> user = session.getUserDetails();
                    String userauth = user.get("auth");
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    String Auth = "YOUR_AUTHORIZATION_TOKEN";
                    headers.put("Authorization-Token", Auth);
                    headers.put("Authorization", "Basic " + userauth);

                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(getRequest);
            return null;

        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
    /**
     * Background Async Task to load the details of a single Google place
     * */
    class LoadSinglePlaceDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... args) {
            googlePlaces = new GooglePlaces();
            try {
                // Get required place details from google api
                placeDetails = googlePlaces.getPlaceDetails(reference);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String file_url) {
            // Only status "OK" with a non-null result changes anything; the other statuses are
            // recognised but leave the panel as the marker click left it.
            if (placeDetails != null) {
                String status = placeDetails.status;
                Log.d("placedetail", status);
                // check place details status
                // Check for all possible status
                if (status.equals("OK")) {

                    if (placeDetails.result != null) {
                         name = placeDetails.result.name;
                         address = placeDetails.result.formatted_address;
                         number = placeDetails.result.formatted_phone_number;
                         // Coordinates are turned into text with Double.toString, for example
                         // -33.9 becomes "-33.9", the form the directions handler expects.
                         lat = Double.toString(placeDetails.result.geometry.location.lat);
                         lon = Double.toString(placeDetails.result.geometry.location.lng);

                            Log.d("Place ", name + address + number
                                    + lat + lon);

                            // Missing name, address or number are shown as "Not present"; the call
                            // handler then dials that text, since it only rejects null and "null".
                            name = name == null ? "Not present" : name;
                            address = address == null ? "Not present" : address;
                        number = number == null ? "Not present" : number;
                        lat = lat == null ? "Not present" : lat;
                        lon = lon == null ? "Not present" : lon;

                            String msg = "<strong>" + name + "</strong><br />Address: "+ address;
                            NetworkImageView thumbNail = (NetworkImageView) rootView
                                    .findViewById(R.id.thumbnail);
                            TextView lbl_address = (TextView) rootView.findViewById(R.id.address);

                            String logo = "http://m.directory.example/Assets/images/noimage_yp.png";
                            bizidtxt = (TextView) rootView.findViewById(R.id.bizid);
                            // The panel id is cleared, so the summary tap and every "SA_"-gated
                            // action treat a Google place as unsupported.
                            bizidtxt.setText("");
                            thumbNail.setImageUrl(logo, imageLoader);
                            lbl_address.setText(Html.fromHtml(msg));
                            ((TextView) rootView.findViewById(R.id.phonetxt)).setText("Call " + number);

                        }else{


                        }
                    }else if (status.equals("ZERO_RESULTS")) {
                        // Zero results found
                    } else if (status.equals("UNKNOWN_ERROR")) {

                    } else if (status.equals("OVER_QUERY_LIMIT")) {

                    } else if (status.equals("REQUEST_DENIED")) {

                    } else if (status.equals("INVALID_REQUEST")) {

                    }
                }


            super.onPostExecute(file_url);
        }

    }
    /**
     * Searches Google Places around the current centre and adds a marker for each result once its
     * icon image arrives.
     */
    class LoadPlaces extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Shown here and hidden at the start of onPostExecute, so overlapping runs from
            // repeated camera moves can hide it while another is still loading.
            progressBar.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(String... args) {
            googlePlaces = new GooglePlaces();
            try {
                // Place types are joined with '|' in one string and passed with a 5000 metre
                // radius.
                String types = "general_contractor|food|airport|bar|atm|bank|beauty_salon|car_dealer|convenience_store|doctor|establishment|fire_station|florist|gas_station|grocery_or_supermarket|gym|hardware_store|hospital|liquor_store|local_government_office";
                        // Radius in meters - increase this value if you don't find any places
                double radius = 5000;
                // Until the camera has reported a move the search centres on location; afterwards
                // it uses the stored camera target.
                if(moveLat==0 && moveLon==0) {
                    try {
                        nearPlaces = googlePlaces.search(location.getLatitude(),
                                location.getLongitude(), radius, types);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    try {

                        nearPlaces = googlePlaces.search(moveLat,
                                moveLon, radius, types);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task hide the progress bar and add
         * a marker for each place found
         * **/
        protected void onPostExecute(String file_url) {
            try {
                progressBar.setVisibility(View.GONE);

                    // A null nearPlaces after a failed search throws here and is caught below,
                    // which skips marker creation; the progress bar was already hidden.
                    String status = nearPlaces.status;
                    Log.d("placeload", status);
                    // Check for all possible status
                    if (status.equals("OK")) {
                        // Successfully got places details
                        if (nearPlaces.results != null) {
                            // loop through each place
                            for (final Place place : nearPlaces.results) {
                                // Retrieve image from URL; the marker is added when it has arrived
                                String url = place.icon;
                                // Each result's icon is downloaded with Ion; on a download error
                                // the place gets no marker. Markers carry the place reference as
                                // snippet, so a tap runs LoadSinglePlaceDetails.
                                Ion.with(getActivity())
                                        .load(url)
                                        .asBitmap()
                                        .setCallback(new FutureCallback<Bitmap>() {
                                            @Override
                                            public void onCompleted(Exception e, Bitmap bmImg) {
                                                if (e != null) {
                                                    return;
                                                }
                                                MarkerOptions markerplace = new MarkerOptions()
                                                        .position(
                                                                new LatLng(place.geometry
                                                                        .location.lat, place.geometry.location.lng))
                                                        .title(place.name);
                                                markerplace.icon(BitmapDescriptorFactory.fromBitmap(bmImg));
                                                markerplace.snippet(place.reference);

                                                // Markers are added as each icon arrives, so they
                                                // appear in completion order, not result order.
                                                map.addMarker(markerplace);
                                            }
                                        });
                            }
                        }
                    } else if (status.equals("ZERO_RESULTS")) {
                        // Zero results found
                    } else if (status.equals("UNKNOWN_ERROR")) {

                    } else if (status.equals("OVER_QUERY_LIMIT")) {

                    } else if (status.equals("REQUEST_DENIED")) {

                    } else if (status.equals("INVALID_REQUEST")) {

                    }

                    super.onPostExecute(file_url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



}

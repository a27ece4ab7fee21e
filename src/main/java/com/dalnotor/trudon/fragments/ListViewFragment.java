/*
 * Shows paged search results as a scrolling list, built from JSON that Volley fetches from one of
 * several search endpoints. onCreateView reads the search terms and the saved location names, then
 * may start brandedLoc or inCloseRange; each resolves a centre coordinate first and then calls
 * doSearch, otherwise onViewCreated calls doSearch directly. doSearch picks the URL, queues the
 * request and binds listingList to a CustomListAdapter. Each response appends Listing objects and
 * triggers webTrends with that page's ids. Reaching the list end runs LoadDataTask for the next
 * page. The tasks and callbacks share url, current_page, total_page, Branded, closeRange, the
 * centre strings and pDialog.
 */
package com.dalnotor.trudon.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.adapter.CustomListAdapter;
import com.dalnotor.trudon.app.AppController;
import com.dalnotor.trudon.model.BrandedLocation;
import com.dalnotor.trudon.model.CloseRange;
import com.dalnotor.trudon.model.Count;
import com.dalnotor.trudon.model.Listing;
import com.dalnotor.trudon.model.NavItem;
import com.dalnotor.trudon.model.SearchTerm;
import com.dalnotor.trudon.util.GPSTracker;
import com.dalnotor.trudon.util.LoadMoreListView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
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
 * List fragment whose fields are written by AsyncTasks and by Volley callbacks; Volley delivers
 * responses on the main thread, so the list and views are touched there.
 */
@SuppressWarnings("deprecation")
public class ListViewFragment extends ListFragment {
 
	/**
	 * Created in doSearch right after the first request is queued; every response calls
	 * notifyDataSetChanged on it, which works because responses arrive later on the main thread.
	 */
	private CustomListAdapter adapter;
	private ProgressDialog pDialog;
	/**
	 * Grows across pages and is never cleared here, so each page's listings are appended below the
	 * earlier ones.
	 */
	private List<Listing> listingList = new ArrayList<Listing>();
	/**
	 * One JSON array string per loaded page; the map button passes its toString, for example
	 * "[page1json, page2json]", to PlacesMapFragment.
	 */
	private ArrayList<String> SearchMap = new ArrayList<String>();
	/**
	 * webTrendsDocId values reported by webTrends; LoadDataTask clears it before each later page
	 * so the report carries only the newest page's ids.
	 */
	private ArrayList<String> impressions = new ArrayList<String>();
	private Button listButton = null; 
	private Button mapButton = null; 
	TextView resultcount;
	ProgressBar resultcountprogressbar;
	/**
	 * Page numbers start at 1; total_page stays 0 until the first response sets it from count.
	 */
	int current_page = 1;
	int total_page = 0;
	int count = 0;
	private List<FloatingActionMenu> menus = new ArrayList<FloatingActionMenu>();
	Toolbar toolbar;
	FloatingActionMenu menu1;
	GPSTracker gps;
	Location location;
	/**
	 * -1 before any response, 0 when the search returned no results, 1 otherwise; sent as the
	 * WT.oss_r parameter.
	 */
	int oss_r = -1;
	String what  = "";
	String where = "";
	String lookup  = "";
	String profile = "";
	/**
	 * True when brandedLoc was started; it stops onViewCreated from searching straight away and
	 * stops doSearch from opening or closing its own dialog.
	 */
	boolean showpg = false;
	/**
	 * True when inCloseRange was started; like showpg it defers doSearch until that task's
	 * response arrives.
	 */
	boolean showprobar = false;
	/**
	 * Centre coordinates set by brandedLoc and placed in the branded URL path when the saved
	 * locations differ.
	 */
	String latxx="";
	String lonyy="";
	/**
	 * Centre of the searched place returned to inCloseRange, used only for its distance check.
	 */
	String latrange="";
	String lonrange="";
	/**
	 * Set by inCloseRange when the device is within 7 km of the searched place; it selects the
	 * mobilesearch endpoint in doSearch and LoadDataTask.
	 */
	boolean closeRange = false;
	/**
	 * Used only for the "N of M Results" text; total_page divides by the literal 20.0 instead.
	 */
	int pageSize = 20;
	/**
	 * Shared by every request builder; each one overwrites it just before queuing its own request.
	 */
	String url="";
	private static final String TAG = ListViewFragment.class.getSimpleName();
	/**
	 * True when what appears in the saved brandedList; it picks the branded endpoint and on-device
	 * distance calculation.
	 */
	Boolean Branded =  false;
	
	/**
	 * Inflates the layout, records a screen view, normalises the search terms and decides whether
	 * a centre lookup must come before the search. Everything after inflation sits in one try
	 * block, so an exception skips the rest of that setup while the view is still returned.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_listview, container, false);
       
        try {
        	   // Sends a screen view for "Results Page" through the app's analytics tracker.
        	   Tracker t = ((AppController) getActivity().getApplication()).getTracker(
		                AppController.TrackerName.APP_TRACKER);
		                t.setScreenName("Results Page");

        t.send(new HitBuilders.AppViewBuilder().build());
        
        ((MainActivity) getActivity()).loadDrawsHide();
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        
        // "MyPrefs" is the store read throughout this class for the keys locationfound,
        // userlocation, brandedList, lat and lon.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        
        String  whereSession = sharedpreferences.getString("locationfound", null);
        String  whereSessionuser = sharedpreferences.getString("userlocation", null);
        NavItem nav =  new NavItem();
        nav.setMobi("false");
        nav.setPage("Home");
        
       // The search text comes from SearchTerm; what and where are copied before the SearchTerm's
       // own null values are replaced, so the fields need their own null checks below.
       SearchTerm st =  new SearchTerm();
 
       what = st.getWhat();
       where = st.getWhere();
     
       if(st.getWhat()==null)
       {
    	   st.setWhat("");
       }
       if(st.getWhere()==null)
       {
    	   st.setWhere("");
       }
       if(what==null)
       {
    	   what = "";
       }
       if(lookup==null){
    	   lookup = "";
       }
        if(where==null)
        {
     	   where = "";
        }
        // With no user location saved, the found location is used, so the two compare equal and no
        // close range lookup is started.
        if(whereSessionuser==null){
        	 whereSessionuser = whereSession;
        }
        // The country default lets the comparisons below run when nothing was found.
        if(whereSession==null){
       	 whereSession = "South Africa";
       }
       
       // brandedList is stored as a list's text form; for "[Alpha, Beta]" stripping brackets and
       // splitting on ", " gives Alpha and Beta, and what must match one exactly, including case.
       String bandlst = sharedpreferences.getString("brandedList", "").replaceAll("\\[", "").replaceAll("\\]","");
       Branded = Arrays.asList(bandlst.split(", ")).contains(what);
       // A branded search tied to a specific place needs brandedLoc to resolve that place's centre
       // before the results can be requested.
       if(Branded&&!whereSession.equalsIgnoreCase("South Africa"))
	     {
	    	 showpg=true;
	    	  new brandedLoc().execute();
	     }
        // A non-branded search whose found location differs from the user's and whose where text
        // is longer than one character is checked by inCloseRange before searching.
        if(!whereSessionuser.equalsIgnoreCase(whereSession)&&!Branded&&where.length()>1)
	     {
        	
        	 // The country-wide default never triggers the distance check.
        	 if(!whereSession.equalsIgnoreCase("South Africa")){
        		 showprobar=true;
        		 new inCloseRange().execute();
          
        	 }
        	 
	     }
        } catch (Exception e) {
		}
        
        // Returned even if the setup above failed part way.
        return rootView;
    }
	
	/**
	 * Runs after onCreateView, so showpg and showprobar already show whether a lookup task will
	 * start the search.
	 */
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      
        // lookup becomes null when the arguments lack that key.
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
        	lookup = bundle.getString("lookup");
        }
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        
        String  whereSession = sharedpreferences.getString("locationfound", null);
        String  whereSessionuser = sharedpreferences.getString("userlocation", null);
        
        menu1 = (FloatingActionMenu)view.findViewById(R.id.map_btn);
      
    	// The floating menu button swaps this fragment for a map of all results loaded so far.
    	menu1.setOnMenuButtonClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			PlacesMapFragment MapFragment = new PlacesMapFragment();
    			   Bundle args = new Bundle();
    			   // The "search" flag and the joined page JSON tell the map fragment to plot
    			   // these results.
    			   args.putString("search","yes");
    			   args.putString("searchmap", SearchMap.toString());
    			   MapFragment.setArguments(args);
    		 	   FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
    		        // Replacing the container removes this fragment, so the loaded list is not
    		        // kept.
    		        fragmentTransaction.replace(R.id.frame_container, MapFragment);
    		        fragmentTransaction.commit();
    		}
        });
      
    	resultcount = (TextView) view.findViewById(R.id.resultcount);
     	resultcountprogressbar = (ProgressBar) view.findViewById(R.id.resultcountprogressbar);
     	// Hidden until LoadDataTask shows it while a further page loads.
     	resultcountprogressbar.setVisibility(ProgressBar.GONE);
      
        // Searches now only when no lookup task will call doSearch from its own response.
        if(!showpg&&!showprobar){
        	doSearch();
        }
    }
 
    /**
     * Builds the URL for current_page, shows a dialog unless a lookup task already did, queues the
     * request and attaches the adapter and load-more listener. Called from onViewCreated,
     * brandedLoc and inCloseRange.
     */
    public void doSearch() {
    	
    	SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        
        String  brandedList = sharedpreferences.getString("brandedList", null);
        if(brandedList==null){
        	brandedList="";
        }
		 String bandlst = brandedList.replaceAll("\\[", "").replaceAll("\\]","");
		 
		 // This check can set Branded to true but never back to false.
		 List<String> Brand = new ArrayList<String>(Arrays.asList(bandlst.split(", ")));
		 if(Brand.contains(what)){
			 Branded =  true;
		 }
        String  whereSession = sharedpreferences.getString("locationfound", null);
        String  whereSessionuser = sharedpreferences.getString("userlocation", null);

        
        try {
       	 // Device position, used for the branded URL when the two saved locations match.
       	 gps =  new GPSTracker(getActivity());
    		double lat = gps.getLatitude();
    		double lon = gps.getLongitude();    
    		// Branch order: differing locations with a brand use brandedLoc's centre; a brand
    		// alone uses the device position; matching locations for a non-branded place other
    		// than the country use mobilesearch; differing locations within close range also use
    		// mobilesearch; anything else uses the general search endpoint.
    		if(!whereSessionuser.equalsIgnoreCase(whereSession)&&Branded){
   			 // Spaces in what become %20 and the path ends with page and coordinates, for example
   			 // car%20hire/2/lat/lon.
   			 url= "http://www.listings-api.example/api/mobilebrandedlist/getbrandedResults/"+what.trim().replaceAll(" ", "%20")+
   					 "/"+current_page+
    					"/"+latxx+"/"+lonyy;
    		 }
       	else if(Branded){
       		 url= "http://www.listings-api.example/api/mobilebrandedlist/getbrandedResults/"+what.trim().replaceAll(" ", "%20")+
       				 "/"+current_page+"/"+lat+"/"+lon;
       	 }else if(whereSessionuser.equalsIgnoreCase(whereSession)&&!Branded&&!where.equalsIgnoreCase("South Africa"))
        {
     	   String SearchUrl = "";
     	   try{
     		   // where is URL-encoded, so "Cape Town" becomes Cape+Town, and an empty where
     		   // becomes south+africa; page 2 of "car hire" ends car%20hire/Cape+Town/2.
     		   SearchUrl = "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")
          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
     	   }catch(UnsupportedEncodingException e){
     		   // UTF-8 is a charset every Java runtime must support, so this branch leaves
     		   // SearchUrl empty only in theory.
     		   e.printStackTrace();
     	   }
     	   
     	   url= SearchUrl;
     	   
        }else if(!whereSessionuser.equalsIgnoreCase(whereSession)&&closeRange)
        {
     	   String SearchUrl = "";
     	   try{
     		   SearchUrl = "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")
          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
     	   }catch(UnsupportedEncodingException e){
     		   e.printStackTrace();
     	   }
     	   
     	   url= SearchUrl;
     	   
        }
        else{
     	   String SearchUrl = "";
     	   try{
     		   SearchUrl = "http://www.listings-api.example/api/search/"+what.trim().replaceAll(" ", "%20")
          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
     	   }catch(UnsupportedEncodingException e){
     		   e.printStackTrace();
     	   }
     	   
     	   url= SearchUrl;
        }
        } catch (Exception e) {
     	   // Any exception in the block above, such as a null saved location or a GPSTracker
     	   // failure, falls back to the general search URL.
     	   String SearchUrl="";
     	   try{
          	   SearchUrl = "http://www.listings-api.example/api/search/"+what.trim().replaceAll(" ", "%20")
          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
     	   }catch(UnsupportedEncodingException e2){
     	
     	   }
     	   
     	   url= SearchUrl;
        }
  
        // Only the direct path shows a dialog here; after a lookup, that task's dialog is the one
        // on screen.
        if(!showpg&&!showprobar){
        	pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Searching - "+what);
                pDialog.setCancelable(false);
           // Cancel closes the dialog and asks MainActivity to show view 0.
           pDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",	
                new DialogInterface.OnClickListener() {
               	   public void onClick(DialogInterface dialog, int which){
                      dialog.dismiss();
                      ((MainActivity) getActivity()).displayView(0);
               
                   }
               });
               pDialog.show();
        }
                // Creating volley request obj
                JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       
                    	// With brandedLoc its own response already closed the dialog; with
                    	// inCloseRange this call closes the dialog that task opened.
                    	if(!showpg){
                    		hidePDialog();
                    	}
                   
                        try {

                        	Count counter =  new Count();
                         // count must be a JSON integer; any other type throws, which the outer
                         // catch ends before the list is filled.
                         count = (int)response.get("count");
                     	counter.setCount(count);
                     	try{

                        // The centre coordinates are optional in the response; missing or
                        // non-string values are ignored by the inner catch.
                        String latx = (String) response.get("centXcoord");
                     	String lony = (String) response.get("centYcoord");
                     	
                     	counter.setCentXcoord(latx);
                     	counter.setCentYcoord(lony);
                     	
                     	}catch(Exception e){
                     	}
                        Log.d("count", Integer.toString(count));
                      
                        // With zero results the app returns to view 0 with a toast, and the loop
                        // below runs over an empty array.
                        if(count==0){
                        	oss_r = 0;
                        	((MainActivity) getActivity()).displayView(0);
                  		    Toast toast = Toast.makeText(getActivity(), "Your search did not match any results, Please try a new search.", Toast.LENGTH_LONG);
                  		    toast.setGravity(Gravity.CENTER, 0, 0);
                  		    toast.show();
                        }else{
                        // Any positive count marks the search as having results for the webTrends
                        // report.
                        oss_r = 1;
                        }
                        	// results must be a JSON array; otherwise the cast throws and the page
                        	// adds nothing.
                        	JSONArray results =  (JSONArray) response.get("results");
                        	System.out.println("results------------ " + results);

                        	// One entry per page, read later by the map button.
                        	SearchMap.add(results.toString());
                   
                        	 // Each item needs every key read below; a missing key throws
                        	 // JSONException, which ends the loop and keeps only the items added
                        	 // before it.
                        	 for (int i = 0; i < results.length(); i++) {
                        		 
                        		JSONObject obj = results.getJSONObject(i);

                        		// adding item to arraylist
                        		Listing listing = new Listing();
                        		listing.setBizid(obj.getString("docid"));
                        		listing.setName(obj.getString("name"));
                        		listing.setEmail(obj.getString("email"));
                        		listing.setThumbnailUrl(obj.getString("logo"));
                        		listing.setAddress(obj.getString("address"));
                        		listing.setMobisite(obj.getString("mobisite"));
                        		listing.setWebTrendsDocIds(obj.getString("webTrendsDocId"));
                        		JSONObject phone = (JSONObject) obj.get("tel");
                        		listing.setNumber(phone.getString("main"));
                        		JSONObject meta = (JSONObject) obj.get("metadata");
                        		listing.setLat(meta.getString("lat"));
                        		listing.setLon(meta.getString("lon"));
                        		listing.setKeywords(meta.getString("keywords"));
                        		listing.setKeywordMapping(meta.getString("keywordMapping"));
                        		
                        		// The saved locations are read again for each item to choose how
                        		// its distance is found.
                        		SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                       
                           		String  whereSession = sharedpreferences.getString("locationfound", null);
                           		String  whereSessionuser = sharedpreferences.getString("userlocation", null);
                           		
                           		// Branded searches and searches away from the user's location get
                           		// a distance worked out on the device; otherwise the server's
                           		// distance field is used.
                           		if(Branded||!whereSessionuser.equalsIgnoreCase(whereSession)){
                           			
                    			
                    			// If GPSTracker fails, the position stays at 0.0, 0.0 and
                    			// distances are measured from there.
                    			double lat=0.0,lon=0.0;
                                try {
                                   	 gps =  new GPSTracker(getActivity());
                                		 lat = gps.getLatitude();
                                		 lon = gps.getLongitude();    

                                		 
                                	} catch (Exception e) {
                                	}

                    			
                                // Haversine: halfChord = sin²(dLat/2) +
                                // cos(lat1)·cos(lat2)·sin²(dLon/2), c = 2·asin(√halfChord),
                                // distance = 6371·c km. For points one degree of latitude apart on
                                // the same meridian, dLat ≈ 0.017453, halfChord ≈ 7.615e-5, c ≈
                                // 0.017453 and the distance is about 111.2 km.
                                double mylat =lat, mylon = lon, bizlat = 0, bizlon = 0; 
                                try {
                                	 // Unparsable coordinates throw NumberFormatException; the
                                	 // catch leaves the listing without a distance while it is
                                	 // still added.
                                	 bizlat = Double.parseDouble(meta.getString("lat"));
                                	bizlon = Double.parseDouble(meta.getString("lon"));
                                	double Radius = 6371; // radius of earth in Km
                                    double dLat = (mylat - bizlat) * Math.PI / 180;
                                    double dLon = (mylon - bizlon) * Math.PI / 180;
                               
                                    double halfChord =  Math.sin(dLat / 2) *  Math.sin(dLat / 2) +  Math.cos(bizlat * Math.PI / 180) * 
                                            Math.cos(mylat * Math.PI / 180) *  Math.sin(dLon / 2) * Math.sin(dLon / 2); 
                                    
                                    double c = 2 *  Math.asin(Math.sqrt(halfChord)); 
                                    double distance = Radius * c;
                             
                                 
                                    listing.setDistance(distance);
                                   
                                	}catch (Exception e) {
                                	}
                                	
                                   
                           		}else{
                        		  // An unparsable server distance throws here and ends the page
                        		  // through the outer catch.
                        		  listing.setDistance(Double.parseDouble(meta.getString("distance")));
                           		}
 
                        		// adding item to list view array
                        		listingList.add(listing);
                        		// Collected for webTrends, which reports which listings this page
                        		// showed.
                        		impressions.add(obj.getString("webTrendsDocId"));
                              
                        		
                        	} 
                        	 // Reports this page's impressions once all its items are processed.
                        	 new webTrends().execute();
                        	 // Dividing by 20.0 avoids integer division: count 45 gives ceil(2.25)
                        	 // = 3 pages, where 45 / 20 would give 2.
                        	 total_page = (int) Math.ceil(count / 20.0);

                        	 // Counter text: count 12 shows "12 of 12 Results", count 45 shows "20
                        	 // of 45 Results".
                        	 if(count<=20){
                        		 resultcount.setText(count+" of "+count+" Results for "+what);
                        	 }else{
                             resultcount.setText(pageSize+" of "+count+" Results for "+what);
                        	 }
                             Log.d("total pages", Integer.toString(total_page));
                        
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                    }
                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    // On a failed request the home fragment replaces this one, a toast is shown
                    // and the dialog is closed unless brandedLoc already closed it.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                		try {
							Log.d("error results", error.toString());
							
							// Replacing the container leaves this results screen.
							HomeFragment HomeFragment1 = new HomeFragment();
						
							FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
							 fragmentTransaction.replace(R.id.frame_container, HomeFragment1);
							 fragmentTransaction.commit();
							 
						    Toast toast = Toast.makeText(getActivity(), "Your search did not match any results, Please try a new search.", Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER, 0, 0);
						    toast.show();
						    
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
						    
						    // Same rule as the success path: brandedLoc's own response already
						    // closed its dialog.
						    if(!showpg){
	                    		hidePDialog();
	                    	}

						} catch (Exception e) {
						}
                      
                    }
                }) {
                	
                	  // Every request here sends a JSON content type and an Authorization-Token
                	  // header.
                	  @Override
                      public Map<String, String> getHeaders() throws AuthFailureError {
                          HashMap<String, String> headers = new HashMap<String, String>();
                          headers.put("Content-Type", "application/json");
                          headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                          return headers;
                      }

                };

                // Adding request to request queue
                int socketTimeout = 15000;// 15 seconds
                // 15 s initial timeout, one retry, backoff multiplier 1.0; Volley adds timeout ×
                // multiplier before the retry, so the retry waits 30 s.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                getRequest.setRetryPolicy(policy);
                // Queued on the app-wide Volley queue; the listeners above run later on the main
                // thread.
                AppController.getInstance().addToRequestQueue(getRequest);
                // A new adapter over the same listingList is made on each doSearch call, so
                // earlier pages stay visible.
                adapter = new CustomListAdapter(getActivity(), listingList);
                setListAdapter(adapter);
                
                ((LoadMoreListView) getListView()).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                	
					// Called each time the list is scrolled to its end; LoadDataTask decides
					// whether any page remains.
					@Override
					public void onLoadMore() {
						
						// Load the next page when the end of the list is reached
						new LoadDataTask().execute();
					}
				});
    }
    
    /**
     * Closes any dialog left open so it does not outlive the fragment's activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();

    }
 
    /**
     * pDialog is created only on some paths, hence the null check.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    
    
	/**
	 * Loads the next page. doInBackground only builds the URL and queues a Volley request, so
	 * onPostExecute runs right after queuing, before that page's response arrives.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			
			// Show the footer progress bar while more pages remain
			if (current_page < total_page) {
				resultcountprogressbar.setVisibility(ProgressBar.VISIBLE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... v) {
			// Nothing is requested past the last page: with total_page 3 and current_page 3 the
			// task returns without a request.
			if (current_page < total_page && !isCancelled()) {
				
				// Cleared so the next webTrends report holds only this page's ids.
				impressions.clear();
				// Incremented before the URL is built, so the request carries the new page number.
				current_page++;
		        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		        
		        String  brandedList = sharedpreferences.getString("brandedList", null);
		        if(brandedList==null){
		        	brandedList="";
		        }
		        
		  		 String bandlst = brandedList.replaceAll("\\[", "").replaceAll("\\]","");
		  		 
		  		 List<String> Brand = new ArrayList<String>(Arrays.asList(bandlst.split(", ")));
		  		for(int i = 0; i < Brand.size(); i++){
		  			if(Brand.contains(what)){
		  				 Branded =  true;
		  			 }
		  		}
		   		// Saved coordinate strings, used as the position in the branded URL; doSearch uses
		   		// the live GPS position instead.
		   		String  lat = sharedpreferences.getString("lat", null);
		   		String  lon = sharedpreferences.getString("lon", null);
		   		String  whereSession = sharedpreferences.getString("locationfound", null);
		   		String  whereSessionuser = sharedpreferences.getString("userlocation", null);
		   		
		   		// Same branch order as doSearch, so each page comes from the same endpoint as the
		   		// first one.
		   		if(!whereSessionuser.equalsIgnoreCase(whereSession)&&Branded){
		   			 url= "http://www.listings-api.example/api/mobilebrandedlist/getbrandedResults/"+what.trim().replaceAll(" ", "%20")+
		   					 "/"+current_page+
		    					"/"+latxx+"/"+lonyy;
		    		 }
		       	else if(Branded){
		       		 url= "http://www.listings-api.example/api/mobilebrandedlist/getbrandedResults/"+what.trim().replaceAll(" ", "%20")+
		       				 "/"+current_page+"/"+lat+"/"+lon;
		       	 }else if(whereSessionuser.equalsIgnoreCase(whereSession)&&!Branded&&!where.equalsIgnoreCase("South Africa"))
		        {
		     	   String SearchUrl = "";
		     	   try{
		     		   SearchUrl = "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")
		          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
		     	   }catch(UnsupportedEncodingException e){
		     		   e.printStackTrace();
		     	   }
		     	   
		     	   url= SearchUrl;
		     	   
		        }else if(!whereSessionuser.equalsIgnoreCase(whereSession)&&closeRange)
		        {
		     	   String SearchUrl = "";
		     	   try{
		     		   SearchUrl = "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")
		          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
		     	   }catch(UnsupportedEncodingException e){
		     		   e.printStackTrace();
		     	   }
		     	   
		     	   url= SearchUrl;
		     	   
		        }
		        else{
		     	   String SearchUrl = "";
		     	   try{
		     		   SearchUrl = "http://www.listings-api.example/api/search/"+what.trim().replaceAll(" ", "%20")
		          			+"/"+(where.equalsIgnoreCase("") ? URLEncoder.encode("south africa","UTF-8").trim() : URLEncoder.encode(where,"UTF-8").trim())+"/"+current_page;
		     	   }catch(UnsupportedEncodingException e){
		     		   e.printStackTrace();
		     	   }
		     	   
		     	   url= SearchUrl;
		        }

				 // Logs the chosen next-page URL.
				 Log.d("url 2", url );

				// Creating volley request obj
                JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // This local count hides the field; total_page keeps the value from
                            // the first page.
                            int count = (int)response.get("count");
                            JSONArray results =  (JSONArray) response.get("results");

                            // Appended so the map sees every loaded page.
                            SearchMap.add(results.toString());
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject obj = results.getJSONObject(i);

                                // adding item to arraylist
                                Listing listing = new Listing();
                                listing.setBizid(obj.getString("docid"));
                                listing.setName(obj.getString("name"));
                                listing.setEmail(obj.getString("email"));
                                listing.setThumbnailUrl(obj.getString("logo"));
                                listing.setAddress(obj.getString("address"));
                                listing.setMobisite(obj.getString("mobisite"));
                                listing.setWebTrendsDocIds(obj.getString("webTrendsDocId"));
                                JSONObject phone = (JSONObject) obj.get("tel");
                                listing.setNumber(phone.getString("main"));
                                JSONObject meta = (JSONObject) obj.get("metadata");
                                listing.setLat(meta.getString("lat"));
                                listing.setLon(meta.getString("lon"));
                                listing.setKeywords(meta.getString("keywords"));
                                listing.setKeywordMapping(meta.getString("keywordMapping"));
                                
                                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                           
                           		String  whereSession = sharedpreferences.getString("locationfound", null);
                           		String  whereSessionuser = sharedpreferences.getString("userlocation", null);
                           		
                           		// Same distance rule as the first page: computed on the device
                           		// when branded or away from the user's location.
                           		if(Branded||!whereSessionuser.equalsIgnoreCase(whereSession)){
                        			
                        			double lat=0.0,lon=0.0;
                                    try {
                                       	 gps =  new GPSTracker(getActivity());
                                    		 lat = gps.getLatitude();
                                    		 lon = gps.getLongitude();    

                                    		 
                                    	} catch (Exception e) {
                                    	
                                    	}

                        			
                                    // Same haversine formula as the first page, with 0.0, 0.0 as
                                    // the position if GPSTracker fails.
                                    double mylat =lat, mylon = lon, bizlat = 0, bizlon = 0; 
                                    try {
                                    	 bizlat = Double.parseDouble(meta.getString("lat"));
                                    	bizlon = Double.parseDouble(meta.getString("lon"));
                                    	double Radius = 6371; // radius of earth in Km
                                        double dLat = (mylat - bizlat) * Math.PI / 180;
                                        double dLon = (mylon - bizlon) * Math.PI / 180;
                                   
                                        double halfChord =  Math.sin(dLat / 2) *  Math.sin(dLat / 2) +  Math.cos(bizlat * Math.PI / 180) * 
                                                Math.cos(mylat * Math.PI / 180) *  Math.sin(dLon / 2) * Math.sin(dLon / 2); 
                                        
                                        double c = 2 *  Math.asin(Math.sqrt(halfChord)); 
                                        double distance = Radius * c;
                                 
                                     
                                        listing.setDistance(distance);
                                    	}catch (Exception e) {
                                    	}	
                        		}else{
                        			
                        		  // Server distance for searches at the user's own location.
                        		  listing.setDistance(Double.parseDouble(meta.getString("distance")));
                        		}
                               
                                // adding item to list view array
                                listingList.add(listing);
                               
                                impressions.add(obj.getString("webTrendsDocId"));
                                
                            }
                                   	  // Reports only this page's ids, since impressions was
                                   	  // cleared before the request.
                                   	  new webTrends().execute();
                                   	  // On the last page the counter shows the full count;
                                   	  // otherwise page × 20, so page 2 of 45 results shows "40 of
                                   	  // 45".
                                   	  if(current_page==total_page){
                                   	  resultcount.setText(count+" of "+count+" Results for "+what);
                                   	  }else{
                                      resultcount.setText((current_page*pageSize)+" of "+count+" Results for "+what);
                                   	  }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                       }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    // A failed next page shows a toast and closes any open dialog; current_page
                    // stays advanced.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.d("error results", "error");
                            Toast.makeText(getActivity(), "No more results to be displayed!", Toast.LENGTH_LONG).show();
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            hidePDialog();
                        } catch (Exception e) {
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                        return headers;
                    }

                };

                // Adding request to request queue
                int socketTimeout = 15000;// 15 seconds
                // Same 15 s timeout and single retry as the first request.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
                getRequest.setRetryPolicy(policy);

                AppController.getInstance().addToRequestQueue(getRequest);

				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Runs as soon as the request is queued, so the bar is hidden and the list's loading
			// state reset before the new items arrive; the response's own notify adds them.
			if (pDialog != null)
				pDialog.dismiss();
			resultcountprogressbar.setVisibility(ProgressBar.GONE);
			adapter.notifyDataSetChanged();
			((LoadMoreListView) getListView()).onLoadMoreComplete();
			super.onPostExecute(result);
		}
		
		/**
		 * Resets the list's loading state so a later scroll can trigger another load.
		 */
		@Override
		protected void onCancelled() {
			((LoadMoreListView) getListView()).onLoadMoreComplete();
		}
	}

    
    /**
     * Sends one tracking hit per loaded page as a GET with query parameters; only the response
     * code is read and the body is ignored.
     */
    public class webTrends extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            try {

                String PostMe = "";

                // The base ends with "?" and the parameters below start with "&".
                String baseURL = "http://logs.listings-api.example/DCS_ID_PLACEHOLDER/dcs.gif?";


                // Android release string, sent as WT.jv.
                String build = Build.VERSION.RELEASE;
                String ip = "";

                PackageManager manager = getActivity().getPackageManager();
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                // versionName must parse as a number; a name like "1.2.3" throws, and the catch
                // drops the hit.
                double versionvalue = Double.parseDouble(info.versionName);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                // Screen size in pixels, sent as width x height in WT.sr.
                display.getSize(size);
                int width = size.x;
                int height = size.y;


                // Walks every interface and address; the last non-loopback address found wins and
                // is sent as WT.vtid.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()){
                            ip = inetAddress.getHostAddress().toString();
                        }
                    }
                }

                // impressions "[a, b, c]" becomes "a;b;c" after removing brackets, turning commas
                // into semicolons and dropping whitespace; what and where are URL-encoded.
                PostMe =baseURL+"&mainreq=1&WT.oss_r="+oss_r+"&show_listingId="+impressions.toString().replace("[", "").replace("]", "").replaceAll(",",";").replaceAll("\\s","").trim()+
                        "&search_what="+URLEncoder.encode(what,"UTF-8").trim()+"&search_where="+URLEncoder.encode(where, "UTF-8").trim()+"&WT.jv="+build+"&WT.fv="+versionvalue+"&WT.sr="+width+"x"+height+"&WT.vtid="+ip;

                URL url = new URL(PostMe);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("GET");


                // Reading the response code makes the request go out and waits for its status
                // before disconnecting.
                urlConnection.getResponseCode();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String file) {
            //run when finished in background its work
            super.onPostExecute(file);
        }
    }
    
    
    /**
     * Resolves the centre of a branded search's place, stores it in latxx and lonyy, then starts
     * doSearch, which uses them in the branded URL.
     */
    public class brandedLoc extends AsyncTask<String, String, String> {
    	
    	protected void onPreExecute() {
          
    		 // This dialog stays up until this task's response or error closes it.
    		 pDialog = new ProgressDialog(getActivity());
 	        pDialog.setMessage("Searching - "+what);
             pDialog.setCancelable(false);
             pDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",	
                  new DialogInterface.OnClickListener() {

                 	   public void onClick(DialogInterface dialog, int which) {
                      
                          dialog.dismiss();
                          ((MainActivity) getActivity()).displayView(0);
                       
                      
                       }
                   });
           pDialog.show();
        
        }
    	
        @Override
        protected String doInBackground(String...params) {
        	
        	try {
				// The lookup URL has no page number; where is URL-encoded.
				url= "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")+
							"/"+URLEncoder.encode(where,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}  

        	
        	JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Closed here because showpg stops doSearch from closing it.
                    hidePDialog();
                  
                    try {
                    	 // With no where text the device position is the centre; otherwise the
                    	 // response's centXcoord and centYcoord are used.
                    	 if (where.length()<= 0) {
                    		 
                    		 gps = new GPSTracker(getActivity());
                 			
                 				latxx=String.valueOf(gps.getLatitude());
                 				 lonyy=String.valueOf(gps.getLongitude());
                 		
                 			
                 			BrandedLocation bl =  new BrandedLocation();
                 			bl.setCentXcoord(latxx);
                 			bl.setCentYcoord(lonyy);
                 			
                 			// showpg is true, so doSearch shows no second dialog.
                 			doSearch();
                 		
                 		}else{
                    	
                         // Non-string centre values throw here, and the catch leaves the search
                         // unstarted.
                         latxx = (String) response.get("centXcoord");
                    	 lonyy = (String) response.get("centYcoord");
                    	 
                    	 BrandedLocation bl =  new BrandedLocation();
                    	 bl.setCentXcoord(latxx);
                    	 bl.setCentYcoord(lonyy);
                         doSearch();
                    	
                        }

                    } catch (Exception e) {
                    	
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	// On error the dialog is closed and the error logged; doSearch is not called,
                	// so no results load.
                	hidePDialog();
                	try {
						Log.d("error results", error.toString());
						
		                VolleyLog.d(TAG, "Error: " + error.getMessage());
					} catch (Exception e) {
					}
                  
                }
            }) {
            	
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                    return headers;
                }

            };

            // Adding request to request queue
            int socketTimeout = 15000;// 15 seconds
            // Same timeout and retry rule as the other requests.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            getRequest.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(getRequest);
            return null;

        }

        @Override
        protected void onPostExecute(String file) {
            //run when finished in background its work
            super.onPostExecute(file);
        }
    }
    
    /**
     * Looks up the centre of the searched place, measures its distance from the device, sets
     * closeRange when it is within 7 km and then runs doSearch.
     */
    public class inCloseRange extends AsyncTask<String, String, String> {
    	
    	protected void onPreExecute() {
          
    		System.out.println("close range");
    		// doSearch's response closes this dialog, because showpg stays false on this path.
    		pDialog = new ProgressDialog(getActivity());
 	        pDialog.setMessage("Searching - "+what);
             pDialog.setCancelable(false);
             pDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",	
                  new DialogInterface.OnClickListener() {

                 	   public void onClick(DialogInterface dialog, int which) {
                      
                          dialog.dismiss();
                          ((MainActivity) getActivity()).displayView(0);
                       
                      
                       }
                   });
           pDialog.show();
        
        }
    	
        @Override
        protected String doInBackground(String...params) {
        	
        	try {
				// Same lookup URL form as brandedLoc: the search text and the encoded place,
				// without a page.
				url= "http://www.listings-api.example/api/mobilesearch/"+what.trim().replaceAll(" ", "%20")+
							"/"+URLEncoder.encode(where,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}  

        	
        	JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  
                    try {
                    	
                    	 // The centre must come back as strings; other types throw and doSearch is
                    	 // not reached.
                    	 latrange = (String) response.get("centXcoord");
                    	 lonrange = (String) response.get("centYcoord");
                          
                    	 CloseRange bl =  new CloseRange();
                    	 bl.setCentXcoord(latrange);
                    	 bl.setCentYcoord(lonrange);
                    	 
                   	// Live device position for the distance check.
                   	gps = new GPSTracker(getActivity());
         			double lat = gps.getLatitude();
         			double lon = gps.getLongitude();   
         				
         			double mylat =lat, mylon = lon, bizlat = 0, bizlon = 0; 

         	
         			 // Unparsable centre strings throw here, which the catch logs, skipping the
         			 // search.
         			 bizlat = Double.parseDouble(latrange);
         			bizlon = Double.parseDouble(lonrange);
         			double Radius = 6371; // radius of earth in Km
                    double dLat = (mylat - bizlat) * Math.PI / 180;
                    double dLon = (mylon - bizlon) * Math.PI / 180;
               
                    // Same haversine formula as the result items, giving km.
                    double halfChord =  Math.sin(dLat / 2) *  Math.sin(dLat / 2) +  Math.cos(bizlat * Math.PI / 180) * 
                            Math.cos(mylat * Math.PI / 180) *  Math.sin(dLon / 2) * Math.sin(dLon / 2); 
                    
                    double c = 2 *  Math.asin(Math.sqrt(halfChord)); 
                    double distance = Radius * c;
                 
                    // For example, 5.3 km sets closeRange and sends a search away from the user's
                    // location to mobilesearch; 12 km leaves it false, so the general search
                    // endpoint is used.
                    if(distance<=7){
                    	closeRange = true;
                    }
                    
                    // Runs whether or not the place is close; closeRange only changes the chosen
                    // URL.
                    doSearch();

                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // On error only logs are written; doSearch is not called.
                @Override
                public void onErrorResponse(VolleyError error) {
                	try {
						Log.d("error results", error.toString());
						
		                VolleyLog.d(TAG, "Error: " + error.getMessage());
					} catch (Exception e) {
					}
                  
                }
            }) {
            	
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization-Token", "YOUR_AUTHORIZATION_TOKEN");
                    return headers;
                }

            };

            // Adding request to request queue
            int socketTimeout = 15000;// 15 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            getRequest.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(getRequest);
            return null;

        }

        @Override
        protected void onPostExecute(String file) {
            //run when finished in background its work
            super.onPostExecute(file);
        }
    }

    /**
     * The home action is consumed with no further action here; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Builds and runs the side drawer menu. onActivityCreated reads the title and icon arrays from
 * resources and fills six rows, where the sixth row's title depends on Configs.isGuest. It then
 * wires clicks to SlideMenuClickListener, which closes the drawer through MainActivity and asks it
 * to swap content using a tag from GetMenuTag. The list view, adapter, titles, icons, tags and
 * current instance are static fields filled in onActivityCreated, so the static helpers
 * (SetSelectedItem, SetNewsNotifCount, SetActionBar, GetItemIndexViaTagString, doLogout) only work
 * after that method has run on some instance. SetActionBar turns a tag resource id into an action
 * bar title and icon, and doLogout resets the session state and returns to LoginActivity.
 */
package jp.co.renrevan.kineticforumapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.renrevan.adapters.NavDrawerListAdapter;
import jp.co.renrevan.customviews.RoundedImageView;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.fragments.DataMeasurementFrag;
import jp.co.renrevan.fragments.NewsFrag;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.models.NavDrawerItem;

public class NavigationList extends Fragment {
    private static ListView mDrawerList;
    /**
     * Titles from R.array.drawer_items. Indices 0–5 and 10 label drawer rows, and 6–9 are read
     * only by GetTitle as action bar titles, so this class reads entries up to index 10.
     */
    public static String[] navMenuTitles;
    /**
     * Icon ids from R.array.drawer_icons, read by position with -1 as the fallback for an entry
     * that has no resource. Indices 0–5 feed the drawer rows and 6–9 are read only by GetIcon.
     */
    private static TypedArray navMenuIcons;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private static NavDrawerListAdapter adapter;
    private RelativeLayout header;
    private RoundedImageView clinicImage;
    private TextView clinicName;
    /**
     * Points to the fragment whose onActivityCreated ran most recently, and is null before the
     * first one runs.
     */
    private static NavigationList instance = null;
    /**
     * Last index passed to SetSelectedItem.
     */
    private static int currentSelected = 0;
    /**
     * Fragment tag strings in drawer order: news, checkup, add patient, shop, settings, members.
     */
    private static String[] tags;

    /**
     * Returns the fragment that has already been set up, if there is one. Otherwise each call
     * builds a new, unattached fragment, which is only stored once its own onActivityCreated runs.
     */
    public static NavigationList optInstance() {
        if (instance != null)return instance;
        return new NavigationList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the root's layout params are not resolved against
        // container and the view is not attached here.
        return inflater.inflate(R.layout.layout_drawer_menu,null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // From here on optInstance returns this fragment instead of building new ones.
        instance = this;
        header = (RelativeLayout) getView().findViewById(R.id.rlListHeader);
        clinicImage = (RoundedImageView) header.findViewById(R.id.imgClinicImage);
        clinicImage.setImageResource(R.drawable.image_dummy_clinic);
        clinicName = (TextView) header.findViewById(R.id.txtClinicName);
        clinicName.setText(R.string.clinic_name);

        // load slide menu items
        navMenuTitles = getResources().getStringArray(R.array.drawer_items);
        // nav drawer icons from resources
        navMenuIcons = getResources().obtainTypedArray(R.array.drawer_icons);
        // The order must match the indices returned by GetItemIndexViaTagString, where position 3
        // is shop.
        tags = new String[]{
                getString(R.string.TAG_NEWS),
                getString(R.string.TAG_CHECKUP),
                getString(R.string.TAG_ADDPATIENT),
                getString(R.string.TAG_SHOP),
                getString(R.string.TAG_SETTINGS),
                getString(R.string.TAG_MEMBERS)
        };


        mDrawerList = (ListView) getView().findViewById(R.id.lsvNavigation);

        navDrawerItems = new ArrayList<NavDrawerItem>();

        // adding nav drawer items to array

        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
        // The sixth row always uses icon 5, but its title is index 10 for guests and index 5
        // otherwise. Clicking it (position 5) logs out, at once for guests and through
        // LogoutDialog for others.
        if(Configs.isGuest){
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(5, -1)));
        }
        else {
            navDrawerItems.add(new NavDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
        }

        //set the new updated adapter
        adapter = new NavDrawerListAdapter(getActivity().getApplicationContext(), navDrawerItems);
        // The adapter is kept static so SetNewsNotifCount can change row 0's badge from outside
        // the fragment.
        mDrawerList.setAdapter(adapter);

        // display view for selected nav drawer item
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    }

    /**
     * Compares fTag with tags[0] to tags[4] and returns the first match. The members tag, null and
     * any other string give -1. For example, the text of R.string.TAG_SHOP returns 3. tags must
     * already be filled by onActivityCreated.
     */
    public static int GetItemIndexViaTagString(String fTag){
        if(tags[0].equals(fTag)){
            return 0;
        }else if(tags[1].equals(fTag)){
            return 1;
        }
        else if(tags[2].equals(fTag)){
            return 2;
        }
        else if(tags[3].equals(fTag)){
            return 3;
        }
        else if(tags[4].equals(fTag)){
            return 4;
        }
        return -1;
    }

    /**
     * Each navigable row closes the drawer with toggle, passes GetMenuTag(position) to
     * MainActivity.doChange and then checks that row. For guests, rows 2 and 3 only show a warning
     * dialog and leave the selection unchanged.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    MainActivity.getInstance().toggle();
                    ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                    SetSelectedItem(0);
                    break;

                case 1:
                    MainActivity.getInstance().toggle();
                    ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                    SetSelectedItem(1);
                    break;

                case 2:
                    if(!Configs.isGuest) {
                        // Cleared before the add-patient screen is opened from the drawer.
                        Configs.fromMeasurement = false;
                        MainActivity.getInstance().toggle();
                        ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                        SetSelectedItem(2);
                    }
                    else{
                        NetworkConnectionHelper
                                .notifDialog(
                                        getActivity(),
                                        R.string.dialogTitle,
                                        R.string.dialogViewNotAllowed,
                                        false,
                                        R.drawable.ic_action_warning
                                );
                    }
                    break;

                case 3:
                    if(!Configs.isGuest) {
                        MainActivity.getInstance().toggle();
                        ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                        SetSelectedItem(3);
                    }
                    else{
                        NetworkConnectionHelper.notifDialog(
                                        getActivity(),
                                        R.string.dialogTitle,
                                        R.string.dialogViewNotAllowed,
                                        false,
                                        R.drawable.ic_action_warning
                                );
                    }
                    break;

                case 4:
                    MainActivity.getInstance().toggle();
                    ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                    SetSelectedItem(4);
                    break;

                case 5:
                    // Members confirm through LogoutDialog first, while guests skip the dialog and
                    // are logged out at once.
                    if (!Configs.isGuest) {
                        NetworkConnectionHelper.LogoutDialog(
                                getActivity(),
                                R.string.dialogTitle,
                                R.string.dialogAskLogout,
                                false,
                                R.drawable.ic_action_warning
                        );
                    }
                    else {
                        doLogout();
                    }
                    break;

                default:
                    if (position == 1){
                        MainActivity.getInstance().toggle();
                        ((MainActivity) getActivity()).PopFragments();
                        ((MainActivity) getActivity()).doChange(GetMenuTag(position));
                    }
                    else{
                        MainActivity.getInstance().toggle();
                    }
                    break;
            }

        }

    }

    /**
     * Updates the badge on row 0. A non-zero count shows the badge with the number as text, so 3
     * becomes "3" and -2 becomes "-2". Zero hides the badge and stores "0". notifyDataSetChanged
     * redraws the list so the change appears.
     */
    public static void SetNewsNotifCount(int fNotifCount){
        NavDrawerItem tempItem = adapter.getItem(0);
        if(fNotifCount != 0){
            if(!tempItem.getCounterVisibility()){
                tempItem.setCounterVisibility(true);
            }
            tempItem.setCount(String.valueOf(fNotifCount));
        }
        else {
            tempItem.setCounterVisibility(false);
            tempItem.setCount("0");
        }
        adapter.notifyDataSetChanged();

    }

    public static void SetSelectedItem(int fIndex){
        // setItemChecked highlights the row only if the list has a choice mode set, and
        // setSelection scrolls the row into view.
        mDrawerList.setItemChecked(fIndex,true);
        mDrawerList.setSelection(fIndex);
        currentSelected = fIndex;
    }


    /**
     * Maps drawer positions 0–5 to the TAG_MENU_* strings given to MainActivity.doChange. These
     * differ from the TAG_* strings in tags. Any other position returns an empty string.
     */
    public String GetMenuTag(int fIndex){
        String tag = "";
        switch(fIndex){
            case 0:
                //news
                tag = getString(R.string.TAG_MENU_NEWS);
                break;
            case 1:
                //check-up
                tag = getString(R.string.TAG_MENU_CHECKUP);
                break;
            case 2:
                //add patient
                tag = getString(R.string.TAG_MENU_ADDPATIENT);
                break;
            case 3:
                //shop
                tag = getString(R.string.TAG_MENU_SHOP);
                break;
            case 4:
                //settings
                tag = getString(R.string.TAG_MENU_SETTINGS);
                break;
            case 5:
                //data measurement
                tag = getString(R.string.TAG_MENU_DATAMEASUREMENT);
                break;
        }
        return tag;
    }


    //SetActionbarInfo

    public static void SetActionBar(int fTag){
        // fTag is a string resource id such as R.string.TAG_SHOP, not the tag text. For TAG_SHOP,
        // the title becomes navMenuTitles[3] and the icon becomes the one at index 3.
        MainActivity.setActionBarTitle(GetTitle(fTag));
        MainActivity.setActionBarIcon(GetIcon(fTag));
    }

    /**
     * Covers nine tag ids, and 6–9 are the title indices used only here. An id outside these cases
     * returns null, which setActionBarTitle then receives.
     */
    private static String GetTitle(int fTag){
        String tempTitle = null;
        switch(fTag){
            case R.string.TAG_NEWS:
                tempTitle = navMenuTitles[0];
                break;

            case R.string.TAG_CHECKUP:
                tempTitle = navMenuTitles[1];
                break;

            case R.string.TAG_ADDPATIENT:
                tempTitle = navMenuTitles[2];
                break;

            case R.string.TAG_MEMBERS:
                tempTitle = navMenuTitles[6];
                break;

            case R.string.TAG_DATAMEASUREMENT:
                tempTitle = navMenuTitles[7];
                break;

            case R.string.TAG_RESULT:
                tempTitle = navMenuTitles[8];
                break;

            case R.string.TAG_REFRESH:
                tempTitle = navMenuTitles[9];
                break;
            case R.string.TAG_SETTINGS:
                tempTitle = navMenuTitles[4];
                break;
            case R.string.TAG_SHOP:
                tempTitle = navMenuTitles[3];
                break;
        }
        return tempTitle;
    }

    /**
     * Handles the same ids as GetTitle with the same indices. An unmatched id gives 0, and a
     * matched index with no icon resource gives -1.
     */
    private static int GetIcon(int fTag){
        int tempIcon = 0;
        switch(fTag){
            case R.string.TAG_REFRESH:
                tempIcon = navMenuIcons.getResourceId(9, -1);
                break;

            case R.string.TAG_DATAMEASUREMENT:
                tempIcon = navMenuIcons.getResourceId(7, -1);
                break;

            case R.string.TAG_RESULT:
                tempIcon = navMenuIcons.getResourceId(8, -1);
                break;

            case R.string.TAG_NEWS:
                tempIcon = navMenuIcons.getResourceId(0, -1);
                break;

            case R.string.TAG_CHECKUP:
                tempIcon = navMenuIcons.getResourceId(1, -1);
                break;

            case R.string.TAG_ADDPATIENT:
                tempIcon = navMenuIcons.getResourceId(2, -1);
                break;

            case R.string.TAG_MEMBERS:
                tempIcon = navMenuIcons.getResourceId(6, -1);
                break;

            case R.string.TAG_SETTINGS:
                tempIcon = navMenuIcons.getResourceId(4, -1);
                break;

            case R.string.TAG_SHOP:
                tempIcon = navMenuIcons.getResourceId(3, -1);
                break;
        }

        return tempIcon;
    }

    private void stopSocketProcess(){
        // Acts only when device scanning is ready and a measurement is running. It clears
        // isRunning first, then calls stopRunning only while serverManager exists and is still
        // open.
        if(KineticDeviceHelper.readyForScanning && DataMeasurementFrag.isRunning) {
            DataMeasurementFrag.isRunning = false;
            if (DataMeasurementFrag.serverManager != null && !DataMeasurementFrag.serverManager.isClosed())DataMeasurementFrag.stopRunning();

        }
    }

    /**
     * Resets the guest flag, clinic id, news reader, patient criteria and the news adapter, so the
     * next login starts from empty values. It also removes the drawer's click listener so no
     * further menu clicks are handled. It then stops measurement and clears the web view caches
     * before opening LoginActivity in a new task and finishing MainActivity. mDrawerList must
     * already be set.
     */
    public static void doLogout(){
        Configs.isGuest = false;
        MainActivity.hasSportsList = false;
        HTTPHelper.NEWS_READER = "";
        Configs.CLINIC_ID = "";
        HTTPHelper.PATIENT_CRITERIA = "";
        NewsFrag.endlessAdapter = null;
        mDrawerList.setOnItemClickListener(null);
        DataMeasurementFrag.stopRunning();
        clearWebViewCache();
        MainActivity.getContext().startActivity(new Intent(MainActivity.getInstance(),LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MainActivity.getInstance().finish();
    }

    // Blurs the given drawable resource with RenderScript
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Drawable BlurImage(int drawable){
        // Decodes the resource at full size and builds a blank output bitmap with the same width,
        // height and config, so the blur can write into it pixel for pixel.
        Bitmap imgtoBlur = BitmapFactory.decodeResource(MainActivity.getContext().getResources(), drawable);
        RenderScript rs = RenderScript.create(MainActivity.getContext());
        final Allocation input = Allocation.createFromBitmap(rs, imgtoBlur);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());
        // A radius of 15 pixels, where ScriptIntrinsicBlur accepts values above 0 up to 25.
        script.setRadius(15f);
        script.setInput(input);
        Bitmap result = Bitmap.createBitmap(
                imgtoBlur.getWidth(), imgtoBlur.getHeight(),
                imgtoBlur.getConfig());
        final Allocation outAlloc = Allocation.createFromBitmap(rs, result);
        script.forEach(outAlloc);
        // forEach writes the blurred pixels into outAlloc, and copyTo moves them into the result
        // bitmap before the RenderScript context is destroyed.
        outAlloc.copyTo(result);
        rs.destroy();

        return new BitmapDrawable(MainActivity.getContext().getResources(), result);
    }

    private static void clearWebViewCache(){
        // Each web view is cleared only if it exists. Passing true also deletes the on-disk cache
        // files, not just memory.
        if(MainActivity.resultWebView != null)MainActivity.resultWebView.clearCache(true);
        if(MainActivity.memberSearchWebView != null)MainActivity.memberSearchWebView.clearCache(true);
        if(MainActivity.addPatientWebView != null)MainActivity.addPatientWebView.clearCache(true);
        System.out.println("Cache cleared.");
    }
}

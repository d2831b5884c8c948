/*
 * Sets up the navigation drawer found in an activity's layout and reports item taps to one
 * OnItemClick listener. The constructor takes menu items from the application when it has any,
 * adding a username header above them; otherwise it uses the fixed menu from MenuBuilder with no
 * header. offline() later switches to that fixed menu. visibleHeader records whether list rows are
 * shifted by one against adapter positions, and positions handed out or stored here are adapter
 * positions. setUsername sets the adapter's visibility level from the saved login.
 */
package it.taldalor.edicola.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.menu.utils.DrawerContent;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.menu.MenuItem;

public class MenuDrawer {

    /**
     * Bundle key under which onSaveInstanceState puts the selected adapter position.
     */
    private final String SAVED_POSITION = "SAVED_POSITION";
    private TextView text_username;
    private boolean visibleHeader;

    /**
     * Receives the tapped item and its adapter position, or -1 for a tap on the username, which is
     * not a list item.
     */
    public interface OnItemClick{
        public void onClick(MenuItem item, int position);
    }

    // interfaccia per dare la possibilità all'utente di agganciarsi al click del menu
    private OnItemClick onItemClickListener;

    // adapter per il menu
    private MenuAdapter mMenuAdapter;

    // listview del menu
    private ListView mDrawerList;

    // layout Drawer
    private DrawerLayout mDrawerLayout;

    private RelativeLayout mContainer_right;

    // icona di apertura del menu
    private ImageView mIconMenu;

    private DrawerContent mDrawerContent;

    private View header;
    private View footer;


    /**
     * Looks up views by id, so the activity's content view holding these ids must already be set.
     */
    public MenuDrawer( final Activity activity ) {
        mContainer_right = (RelativeLayout) activity.findViewById(R.id.container_right);

        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) activity.findViewById(R.id.drawer_list);
        header = activity.getLayoutInflater().inflate(R.layout.activity_edicolacontainer_menu_header,null);
        text_username = header.findViewById(R.id.text_username);
        text_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( onItemClickListener != null ){
                    // A fresh item carrying only the login action is built, so the listener
                    // handles the username tap like any menu entry.
                    final MenuItem item = new MenuItem();
                    item.setAction(MenuBuilder.ACTION_MENU_LOGIN);
                    onItemClickListener.onClick(item, -1);
                }
            }
        });
        ApplicationDS applicationDS = (ApplicationDS) activity.getApplication();
        if( applicationDS.getMenuItems() != null ){
            mMenuAdapter = new MenuAdapter( applicationDS.getMenuItems() );
            // The header is added before setAdapter; from then on list row 0 is the username and
            // adapter position n is list row n + 1.
            mDrawerList.addHeaderView(header);
            visibleHeader = true;
        }else {
            mMenuAdapter = new MenuAdapter( MenuBuilder.createMenu() );
            visibleHeader = false;
        }
        mDrawerList.setAdapter( mMenuAdapter );

        // Position 1 is marked selected before any tap; with the MenuBuilder list that is the
        // downloaded-editions entry.
        mMenuAdapter.setSelected_item(1);
        //imageview per apertura menu
        mIconMenu = (ImageView) activity.findViewById(R.id.icon_menu);
        mIconMenu.setOnClickListener(menu_click);

        mDrawerContent = new DrawerContent();
        mDrawerContent.setDrawer(mDrawerLayout, mDrawerList, mContainer_right);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View v, final int pos, final long id) {
                //con l'header visibile l'indice nell'adapter e' spostato di uno
                int newPos = pos;
                if(visibleHeader){
                    newPos = pos - 1;
                }
                // Row 0 is ignored in both modes: it is the username header when visible, and
                // otherwise the first item, which in the MenuBuilder list is its header. Example
                // with the header: tapping row 3 gives newPos 2.
                if( pos == 0 ){
                    //se ho premuto sullo username
                    return;
                }
                //controllo con la sezione selezionata sia diversa da quella attuale
                if( newPos != mMenuAdapter.getSelected_item() ){
                    final MenuItem item = mMenuAdapter.getItem(newPos);
                    //imposto l'elemento selezionato
                    if( !item.isHeader() ){
                        mMenuAdapter.setSelected_item( newPos );
                    }

                    // aggiorno l'adapter del menu
                    mMenuAdapter.notifyDataSetChanged();

                    // invoco il callback sulla classe che ha usato il menu
                    if( onItemClickListener != null && !item.isHeader() ){
                        onItemClickListener.onClick(item, newPos);
                        if( !item.isHeader() ){
                            chiudiMenu();
                        }
                    }
                }

            }
        });

    }

    public void setIconVisibility(int visibility){
        mIconMenu.setVisibility(visibility);
    }

    /**
     * Does nothing until the constructor has set the list and adapter. The header is removed
     * before the new adapter is set, so positions are no longer shifted, and the selection goes
     * back to 1.
     */
    public void offline() {
        if (mDrawerList != null && mMenuAdapter != null) {
            if (header != null){
                mDrawerList.removeHeaderView(header);
            }
            visibleHeader = false;
            mMenuAdapter = new MenuAdapter( MenuBuilder.createMenu() );
            mMenuAdapter.setSelected_item(1);
            mDrawerList.setAdapter(mMenuAdapter);
        }
    }

    //ritorno l'indice selezionato
    public int getSelectedItem(){
        return mMenuAdapter.getSelected_item();
    }

    /**
     * Takes an adapter position, not a list row.
     */
    public void setSelectedItem(final int menuIndex){
        mMenuAdapter.setSelected_item(menuIndex);
        mMenuAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener menu_click = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            apriMenu();
        }
    };


    //imposto l'interfaccia
    public void setOnItemClickListener( final OnItemClick listener ){
        this.onItemClickListener = listener;
    }

    //apro il menu drawer
    public void apriMenu(){
        // Opening an already open drawer, or closing a closed one, is skipped.
        if( !mDrawerLayout.isDrawerOpen(mDrawerList) ){
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    //chiudo il menu drawer
    public void chiudiMenu(){
        if( mDrawerLayout.isDrawerOpen(mDrawerList) ){
            mDrawerLayout.closeDrawer(mDrawerList);
        }

    }

    //blocco la scorrevolezza del menu
    public void lock(){
        // With LOCK_MODE_LOCKED_CLOSED the drawer stays closed against swipe gestures; unlock
        // restores them.
        mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
    }

    //sblocco la scorrevolezza del menu
    public void unlock(){
        mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
    }

    //metodi per il ripristino dello stato del menu
    public void onResume(){
        //chiudo il menu
        chiudiMenu();
    }

    //salvo l'indice selezionato
    public void onSaveInstanceState( final Bundle outState ){
        outState.putInt(SAVED_POSITION, mMenuAdapter.getSelected_item());
    }

    /**
     * Reads the stored username and updates both the header text and the adapter's visibility
     * level. setCurrentVisibility rebuilds the shown items, so the selected position may then mark
     * a different entry.
     */
    public void setUsername(Context context){
        String username = AppSettings.getUsername(context);
        // A logged-in user raises the visibility level to 2, so level-2 menu items appear; a
        // logged-out user is back at level 1.
        if(username != null && username.length() > 0){
            text_username.setText(Html.fromHtml("<strong>" + username + "</strong>"));
            mMenuAdapter.setCurrentVisibility(2);
        }else{
            text_username.setText(Html.fromHtml("Effettuare il login nella pagina di profilo"));
            mMenuAdapter.setCurrentVisibility(1);
        }
        if(mMenuAdapter != null){
            mMenuAdapter.notifyDataSetChanged();
        }
    }


}

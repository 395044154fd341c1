/*
 * Second step of zone creation: an EdittextFragment shown with a prefilled name and a hint. Its
 * Next menu action submits the text, which is passed on to the hosting activity's onNameEntered.
 */
package com.jalvalix.stackandroidapp.add_room;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.jalvalix.stackandroidapp.EdittextFragment;
import com.jalvalix.stackandroidapp.R;

public class NameRoomFragment extends EdittextFragment {

    @BindView(R.id.edit_name)
    EditText editName;

    /**
     * A factory hands both strings to EdittextFragment.putArguments, so the fragment keeps a
     * no-argument constructor for recreation.
     */
    public static NameRoomFragment newInstance(String defaultText, String hintText) {
        NameRoomFragment fragment = new NameRoomFragment();
        putArguments(fragment, defaultText, hintText);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called, and the Next action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Next submits through submitText; every other item, including Up, is left to the parent
        // class.
        if (item.getItemId() == R.id.action_next) {
            submitText();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The value from getActivity() must implement RoomSetupListener, or the cast throws ClassCastException.
     */
    @Override
    protected void onTextSubmitted(String text) {
        ((RoomSetupListener) getActivity()).onNameEntered(text);
    }

}

/*
 * Builds the user screen: a header with avatar and name views and a vertical list of menu items
 * supplied by MenuItems, which receives the child fragment manager. A startup action can be handed
 * in through setStartupAction before the fragment is attached. onAttach then consumes it: it
 * clears the child back stack and opens the matching screen, which at present is only the settings
 * screen.
 */
package com.drametia.clgsgdr.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.main.userMenu.MenuItems;
import com.drametia.clgsgdr.main.userMenu.MenuItemsAdapter;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;

public class UserFragment extends Fragment implements IFragmentActionListener {

    private ImageView avatarView;
    private TextView userNameView;
    private RecyclerView menuItemsView;

    private StartupAction startupAction = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_fragment_view, container, false);

        avatarView = view.findViewById(R.id.userAvatar);
        userNameView = view.findViewById(R.id.userName);

        MenuItemsAdapter adapter = new MenuItemsAdapter();
        adapter.setItems(MenuItems.get(getContext(), getChildFragmentManager()));

        menuItemsView = view.findViewById(R.id.itemsView);
        menuItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        menuItemsView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 24 pixels above every item, the first included, as spacing between menu
                // rows.
                outRect.top = 24;
            }
        });
        menuItemsView.setAdapter(adapter);

        return view;
    }

    @Override
    public void setStartupAction(StartupAction action) {
        // Only onAttach reads this value, so it must be set before the fragment attaches to take
        // effect. It is never reset after use, so a later re-attach opens the same screen again.
        this.startupAction = action;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Log.d("LOGI", "onAttach: " + context + " --> " + this);

        if(startupAction != null) {
            Fragment fragment = null;

            // Only OPEN_SETTINGS maps to a fragment; every other action leaves fragment null and
            // nothing is opened.
            switch (startupAction) {
                case OPEN_SETTINGS:
                    fragment = new SettingsFragment();
                    break;
            }

            if(fragment != null) {
                // Popping with a null name and the INCLUSIVE flag removes every entry on the child
                // back stack, so the new screen opens over the root rather than over whatever
                // screen was open.
                getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentWrapper.openFragment(getChildFragmentManager(), fragment);
            }
        }
    }
}

package com.milerex.fluidguy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.TouchImageView;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.service.NetworkService;

/** The backend's image whose file name the "image" argument gives, over the whole screen and zoomable. */
public class ScaleImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchImageView image = new TouchImageView(getContext(), null);
        image.setBackgroundColor(Color.WHITE);
        Glide.with(getActivity()).load(NetworkService.GLOBAL_IMAGE_URL + requireArguments().getString("image"))
                .placeholder(R.drawable.place_holder_gallery).into(image);
        return image;
    }

    /** The tab bar gives the screen to the image while it shows. */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).hideTabBar();
    }

    @Override
    public void onPause() {
        ((HomeActivity) getActivity()).showTabBar();
        super.onPause();
    }
}

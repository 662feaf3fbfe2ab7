/*
 * Loads a product's picture page into the fragment's own WebView, with JavaScript and zoom
 * controls on, using the product code from the fragment's arguments. The close button removes the
 * fragment through the framework FragmentManager.
 */
package app.lorvetra.sanjaqhamkar.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.lorvetra.sanjaqhamkar.R;

/**
 * Shows the pictures of the product whose code MainWeb passes under CODE_URL, zoomable, over the
 * web page; the close button removes the fragment.
 */
public class ProductPictureFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_picture, container, false);
        WebView web = view.findViewById(R.id.web_picture);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        // getArguments() must be set before the view is created. A missing CODE_URL key gives an
        // empty code parameter, and code 77 gives code=77 at the end of the picture URL.
        web.loadUrl("https://www.sanjaqhamkar.ir/app/product-pictures.php?code=" + getArguments().getString(MainWeb.CODE_URL, ""));
        view.findViewById(R.id.btn_close_picture).setOnClickListener(v ->
                getFragmentManager().beginTransaction().remove(this).commit());
        return view;
    }
}

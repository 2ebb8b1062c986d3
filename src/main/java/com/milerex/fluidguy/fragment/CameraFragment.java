package com.milerex.fluidguy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.interfaces.DoneListener;
import com.milerex.fluidguy.model.ProductDetail;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * The camera screen: it asks the phone's camera app for a photo as it opens, and again with its
 * button. A question's photo (the add menu's question, a scanned product's "Ask a question") is
 * previewed for the user to mark, uploaded, and the question's steps follow: categories, text,
 * share. With the argument "action" = 1 (scan) the photo is of a product's code: it is read here,
 * looked up on the backend, and the product's screen opens.
 */
public class CameraFragment extends BaseFragment implements ImagePickerCallback {

    private static final int REQUEST_PHOTO = 4222;

    private CameraImagePicker picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = new CameraImagePicker(this);
        picker.setImagePickerCallback(this);
        if (savedInstanceState == null) {
            picker.pickImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ((TextView) view.findViewById(R.id.title_txv)).setText(isScan() ? getString(R.string.new_scan) : getLabel("question"));
        view.findViewById(R.id.back_imv).setOnClickListener(v -> goBack());
        view.findViewById(R.id.take_photo_btn).setOnClickListener(v -> picker.pickImage());
        return view;
    }

    private boolean isScan() {
        return getArguments() != null && getArguments().getInt("action") == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            picker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        String path = images.get(0).getOriginalPath();
        if (isScan()) {
            showProduct(readCode(path));
            return;
        }
        ImagePreviewFragment.show(getActivity(), Uri.fromFile(new File(path)), new DoneListener() {
            @Override
            public void done() {
                uploadPhoto();
            }

            @Override
            public void error(String message) {
                ToastHandler.newInstance(getActivity()).mustShowToast(message);
            }
        });
    }

    @Override
    public void onError(String message) {
        ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.Please_try_again));
    }

    /**
     * The marked photo becomes the question's: its marks (Constants.annotedlist), its picture, and
     * the name that the upload gives it, which QsAddShareFragment sends as the question's image.
     * The question's steps follow.
     */
    private void uploadPhoto() {
        Constants.annotedlist = Constants.annotedlistchat;
        Constants.annotedlistchat = null;
        Constants.question_image = Constants.chat_image_bitmap;
        uploadFile(new File(Constants.chat_image_filepath_afterannotate), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                hideProgress();
                if (isAdded() && isValid(json, getString(R.string.Please_try_again))) {
                    Constants.question_video_thumb_image = json.optString("filename");
                    CreateQsTextFragment.isTemplate = false;
                    showFragmentHomeActivity(new QsAddCategoryFragment());
                }
            }
        });
    }

    /** The text of the code in the photo, or null when none can be read. */
    private static String readCode(String path) {
        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** Looks the code up on the backend and opens its product's screen with what the screen reads. */
    private void showProduct(String code) {
        if (!isValid(code, getString(R.string.no_code_found))) {
            return;
        }
        setLoading(getString(R.string.identifying_product));
        showProgress();
        NetworkService.get(getContext(), "product/" + Uri.encode(code), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                hideProgress();
                if (!isAdded() || !isValid(json, getString(R.string.product_not_found))) {
                    return;
                }
                ProductDetail.Result product = new Gson().fromJson(json.toString(), ProductDetail.class).getResults().get(0);
                Bundle bundle = new Bundle();
                bundle.putString("productid", product.get_id());
                bundle.putString("productname", product.getName());
                bundle.putString("productdescription", product.getDescription());
                if (product.getImage() != null) {
                    bundle.putString("productimage", NetworkService.GLOBAL_IMAGE_URL + product.getImage());
                }
                bundle.putSerializable("templateCategory", product.getTemplateCategory());
                bundle.putSerializable("docCategory", product.getDocCategory());
                showFragmentHomeActivity(ScanProdcutDetailFragment.newInstance(bundle));
            }
        });
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}

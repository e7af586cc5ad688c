/*
 * Shows one VIP privilege page: a title, a description, up to two sub-descriptions, an optional
 * animated image and a column of icon images. The item type passed to newInstance is read in
 * onCreate. In onCreateView the item is fetched from the provider found in onAttach, and initUi
 * fills the views from it. An APNG asset, when present, is extracted to a file during that setup
 * and played from onResume. Playback runs in a coroutine scope that lives from onCreateView to
 * onDestroyView, where cancelling its job stops that work.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.VipPrivilegeItemView;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.AssetFileUtils;
import com.linecorp.live.R;

import java.io.File;
import java.util.ArrayList;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public class VipPrivilegeListFragment extends P7BaseFragment {
  /**
   * Argument key for the item type; newInstance writes it and onCreate reads it back.
   */
  private static String TAG_ITEMTYPE = "itemType";
  @Bind(R.id.item_title)
  TextView itemTitle;
  @Bind(R.id.item_detail_content)
  TextView itemDetailContent;
  @Bind(R.id.item_detail_content1)
  TextView itemDetailContent1;
  @Bind(R.id.item_detail_content2)
  TextView itemDetailContent2;
  @Bind(R.id.item_detail_content2_container)
  LinearLayout content2_container;
  @Bind(R.id.item_image_container)
  ViewGroup itemImageContainer;
  /**
   * Scope on the default dispatcher, tied to job, so cancelling job in onDestroyView cancels the
   * coroutines launched in it.
   */
  private CoroutineScope scope;
  private Job job;

  /**
   * Stores the type in the arguments bundle, which the framework keeps when it recreates the
   * fragment, so the type survives a restore.
   */
  public static VipPrivilegeListFragment newInstance(int itemType) {
    Bundle args = new Bundle();
    args.putInt(TAG_ITEMTYPE, itemType);
    VipPrivilegeListFragment com = new VipPrivilegeListFragment();
    com.setArguments(args);
    return com;
  }

  private int itemType;
  /**
   * The parent fragment or activity that supplies the item. It is null when neither implements
   * VipItemProvider, and then initUi fills nothing.
   */
  private VipItemProvider dataCallback;
  private VipPrivilegeItemView vipPrivilegeItemView;
  /**
   * The extracted APNG file. It is set only while the animated view is built and is read by
   * startApngAnimation.
   */
  private File file;
  /**
   * The animated image view, or null when the item has no APNG, which also skips the start in
   * onResume.
   */
  private ImageView imageView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_detail_prilege_list, container, false);
    // Binding must come before initUi, which writes to the bound views.
    ButterKnife.bind(this, rootView);
    if (dataCallback != null) {
      // Looks up the item using the type from onCreate; onAttach and onCreate run before this, so
      // the provider and the type are already set.
      vipPrivilegeItemView = dataCallback.getItem(itemType);
    }
    // A fresh job for each view; startApngAnimation later relies on the scope built here.
    job = JobKt.Job(null);
    scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));
    initUi();
    return rootView;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      itemType = bundle.getInt(TAG_ITEMTYPE);
    }
  }

  @Override
  public void onDestroyView() {
    // Cancels coroutines started in the scope, such as APNG playback, before the view goes away.
    job.cancel((CancellationException) null);
    job = null;
    scope = null;
    super.onDestroyView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A parent fragment that implements VipItemProvider takes priority. Otherwise the activity is
    // used if it implements it, and if neither does, the provider stays unset.
    Fragment parentFragment = getParentFragment();
    if (parentFragment == null || !(parentFragment instanceof VipItemProvider)) {
      if (getActivity() instanceof VipItemProvider) {
        dataCallback = (VipItemProvider)getActivity();
      }
    } else {
      dataCallback = (VipItemProvider)parentFragment;
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Playback starts on each resume, after onCreateView has created the view, the file and the
    // scope.
    if (imageView != null) {
      startApngAnimation(imageView);
    }
  }

  private void initUi() {
    if (vipPrivilegeItemView == null) {
      return;
    }
    // When item args are present, the name and description are used as format resources, with the
    // args as their single argument.
    String itemArgs = vipPrivilegeItemView.getItemArgs();
    if (TextUtils.isEmpty(itemArgs)) {
      itemTitle.setText(vipPrivilegeItemView.getItemName());
      itemDetailContent.setText(vipPrivilegeItemView.getItemDescription());
    } else {
      itemTitle.setText(getString(vipPrivilegeItemView.getItemName(),itemArgs));
      itemDetailContent.setText(getString(vipPrivilegeItemView.getItemDescription(),itemArgs));
    }

    // Entries are string resource ids. The first is shown only if it is positive, and a second
    // entry makes its container visible. For example, [a, b] with a > 0 shows both, while [0]
    // hides both.
    ArrayList<Integer> itemSubDescription = vipPrivilegeItemView.getItemSubDescription();
    if (itemSubDescription != null && itemSubDescription.size() > 0) {
      int subContent1 = itemSubDescription.get(0);
      if (subContent1 > 0) {
        itemDetailContent1.setText(subContent1);
        itemDetailContent1.setVisibility(View.VISIBLE);
      } else {
        itemDetailContent1.setVisibility(View.GONE);
      }
      if (itemSubDescription.size() > 1) {
        content2_container.setVisibility(View.VISIBLE);
        int subContent2 = itemSubDescription.get(1);
        itemDetailContent2.setText(subContent2);
      } else {
        content2_container.setVisibility(View.GONE);
      }
    } else {
      itemDetailContent1.setVisibility(View.GONE);
      content2_container.setVisibility(View.GONE);
    }
    String apngResource = vipPrivilegeItemView.getApngResource();
    // The animated view is added before the icons, so it sits at the top of the container.
    if (apngResource != null) {
      imageView = getAniVipPrivilegeDetail(vipPrivilegeItemView.getApngResource());
      itemImageContainer.addView(imageView);
    } else {
      imageView = null;
    }

    ArrayList<Integer> contentIcons = null;
    // Right-to-left layouts prefer the getItemDescriptionIconsAr list. If that list is null or
    // empty, the default icons are used, and left-to-right layouts always use them.
    if (ViewLayoutUtils.isViewRtl(itemImageContainer)) {
      contentIcons = vipPrivilegeItemView.getItemDescriptionIconsAr();
    }
    if (contentIcons == null || contentIcons.size() == 0) {
      contentIcons = vipPrivilegeItemView.getItemDescriptionIcons();
    }
    for (int detailIcon:contentIcons) {
      // Zero entries are skipped, so a list like [x, 0, y] adds two images.
      if (detailIcon != 0) {
        itemImageContainer.addView(getVipPrivillegeDetail(detailIcon));
      }
    }

  }

  private ImageView getVipPrivillegeDetail(int detailIcon) {
    ImageView imageView = new ImageView(getContext());
    imageView.setImageResource(detailIcon);
    imageView.setLayoutParams(getLayoutParam());
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setAdjustViewBounds(true);
    return imageView;
  }

  private ImageView getAniVipPrivilegeDetail(String apngResource) {
    // Keeps the extracted file for startApngAnimation; no image is set on the view here.
    file = AssetFileUtils.extractAsset(getContext(),apngResource);
    AppCompatImageView imageView = new AppCompatImageView(getContext());
    imageView.setLayoutParams(getLayoutParam());
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setAdjustViewBounds(true);
    return imageView;
  }

  /**
   * Full width, content height, 8 dp above and below, centred; each call returns a new object, one
   * for each view.
   */
  private LinearLayout.LayoutParams getLayoutParam() {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.bottomMargin = UiUtil.dipToPixelsInt(8);
    layoutParams.topMargin = UiUtil.dipToPixelsInt(8);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
    return layoutParams;
  }

  /**
   * Implemented by the hosting parent fragment or activity to supply the item for a given type.
   */
  public interface VipItemProvider {
    VipPrivilegeItemView getItem(int index);
  }

  /**
   * Does nothing until an APNG file has been extracted; otherwise playback runs in the view's
   * scope.
   */
  private void startApngAnimation(ImageView imageView) {
    if (file == null) {
      return;
    }
    ApngHelper.INSTANCE.launchFromFile(scope, "VipPrivilegeListFragment", file, imageView, null);
  }
}

package com.linecorp.linecast.ui.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.network.obs.ObsDeleteSubscriber;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.setting.profile.CropImagePickupActivity;
import com.linecorp.linecast.ui.setting.profile.ProfileMultipleImageEditFragment;
import com.linecorp.linecast.util.ExportFileUtils;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import java.io.File;
import java.io.IOException;

/**
 * 사용방법:
 * 1. 프로필 이미지를 탭할 경우 {@link #onEditProfileIcon()} 메소드가 호출됩니다.
 * 2. 앨범 또는 카메라에서 가져온 이미지가 잘리면 {@link #uploadProfileImage(android.net.Uri)} 메소드가 호출됩니다.
 * 3. 이미지 업로드를 실행합니다. 업로드가 완료되면 {@link #applyImage(String)} 메소드가 호출됩니다. 업로드된 이미지를 표시합니다.
 */
public abstract class BaseProfileImageEditFragment extends P7BaseFragment {
	private static final String PENDING_IMAGE_FILE = "profile.jpg";

	protected static final int REQUEST_CROP = 1;

	@Bind(R.id.profile_edit_icon) ImageView profileIconView;

	private ObsClient obsClient;
	private String profileUri = null;

	@Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View vw = inflater.inflate(getLayoutId(), container, false);
		ButterKnife.bind(this, vw);
		return vw;
	}

	@Override public void onDestroyView() {
		ButterKnife.unbind(this);

		super.onDestroyView();
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 이미지 로딩과 같은 별도의 프로그레스바 없는 상태에서 동일한 프로그레스바를 사용하므로 응답 이후 프로그레스바를 무조건 닫아준다.
		hideProgress();

		if (requestCode == REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				// 잘린 이미지를 업로드합니다.
				uploadProfileImage(data.getData());

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 가져오기 과정에서 사용자가 취소버튼을 누르거나 하드웨어 뒤로가기 버튼을 누른경우에는 변화 없이 원래 이미지를 유지합니다.

			} else {
				Toast.makeText(getActivity(), R.string.common_error_unknown, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(R.id.profile_edit_icon)
	protected void onEditProfileIcon() {
		PageNavigator.onDeprecated_navigateToFragment(
				getActivity(), ProfileMultipleImageEditFragment.newInstance(
						ProfileMultipleImageEditFragment.START_FROM_EDIT_PROFILE));
	}

	/**
	 * 스트링 리소스에 대응하는 {@link java.lang.Runnable} 실행을 매핑하여 줍니다. <br>
	 * R.string.settings_profile_icon_edit_delete: 현재 이미지를 삭제합니다. <br>
	 * R.string.mychannel_settings_icon_edit_take_photo: 카메라를 실행합니다. <br>
	 * R.string.settings_profile_icon_edit_library: 파일 선택을 실행합니다. <br>
	 *
	 * @param stringResource 매핑대상 String 리소스 id
	 * @return 실행될 Runnable
	 */
	private LabeledRunnable getNamedRunnableFromResource(@StringRes int stringResource) {
		final String prompt = getString(stringResource);

		return new LabeledRunnable(prompt) {
			@Override
			public void run() {
				// Labels that don't match these cases do nothing.
				switch (stringResource) {
					case R.string.settings_profile_icon_edit_library:
						// The same temp file name is reused, and the old file is deleted before
						// each pick.
						Uri croppedImageUri = getTempImageUri();

						startActivityForResult(CropImagePickupActivity.createPickIntent(getActivity(), croppedImageUri), REQUEST_CROP);
						showProgress();
						break;

					case R.string.mychannel_settings_icon_edit_take_photo:
						CameraPermissionHelper.startCameraCapture(BaseProfileImageEditFragment.this);
						showProgress();
						break;

					case R.string.settings_profile_icon_edit_delete:
						deleteProfileIcon();
						break;
				}
			}
		};
	}

	protected void applyImage(@Nullable String profileUri) {
		this.profileUri = profileUri;

		// 웹 주소이거나 데이터가 없는 경우에는 ImageSize.ProfileM 으로 표시합니다. 나머지는 ImageLoader 를 경유하여 표시합니다.
		boolean useOriginal = TextUtils.isEmpty(profileUri)
				|| Patterns.WEB_URL.matcher(profileUri).matches();

		// 업로드된 이미지를 표시합니다.
		if (useOriginal) {
			ImageSize.ProfileM.loadWithDefaults(profileIconView, profileUri, true);

		} else {
			ImageLoader.load(profileUri, ImageSize.ProfileM.placeholderRes, ImageSize.ProfileM.errorRes,
					new CircleBorderTransformation(getContext()), profileIconView);
		}
	}

	public String getProfileUri() {
		return profileUri;
	}

	protected void setObsClient(ObsClient obsClient) {
		this.obsClient = obsClient;
	}

	/**
	 * 이미지 업로드를 실행합니다.
	 *
	 * @param mediaUri 이미지 리소스 uri
	 */
	protected void uploadProfileImage(final Uri mediaUri) {
		// Upload and delete both do nothing until setObsClient is called; no progress is shown and
		// no error is raised.
		if (obsClient == null) {
			// 아직 ObsClient 가 준비되지 않았습니다. (BaseProfileImageEditFragment.setObsClient()가 아직 호출되지 않음)
			return;
		}

		showProgress();

		final ObsClient.UploadCallback callback = new ObsClient.UploadCallback() {
			@Override
			public void onSuccess(String oid, String hash) {
				// The upload answers with the object's oid and hash, not an image URL, so the
				// session keeps its URL; the local temp file, which the next pick deletes, is only
				// shown on this screen.
				applyImage(mediaUri.toString());
				hideProgress();
			}

			@Override
			public void onError(Throwable e) {
				hideProgress();
				onUploadFailed(e);
			}
		};

		// When reading the URI directly fails, the image is decoded through Glide instead and the
		// bitmap is uploaded. Both failure paths toast and hide the progress.
		try {
			obsClient.uploadFromUri(mediaUri, callback);

		} catch (IOException e) {
			// 비트맵 추출을 시도합니다.
			Glide.with(getActivity())
					.load(mediaUri)
					.asBitmap()
					.listener(new RequestListener<Uri, Bitmap>() {
						@Override
						public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
							try {
								obsClient.uploadBitmap((Bitmap) resource, callback);
								return true;

							} catch (IOException e) {
								LineCastApp.getConfig().showRes(R.string.common_error_unknown, Toast.LENGTH_SHORT);
								hideProgress();
							}

							return false;
						}

						@Override
						public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
							LineCastApp.getConfig().showRes(R.string.common_error_unknown, Toast.LENGTH_SHORT);
							hideProgress();

							return false;
						}
					})
					.into(profileIconView);
		}
	}

	protected void onUploadFailed(Throwable e) {
		LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
	}

	@LayoutRes
	protected abstract int getLayoutId();

	protected abstract void showProgress();

	protected abstract void hideProgress();

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
													 @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		CameraPermissionHelper.handleCameraPermissionResult(this, requestCode, grantResults);
	}

	void pickupImageFromCamera() {
		startActivityForResult(CropImagePickupActivity.createCaptureIntent(getActivity(), getTempImageUri()), REQUEST_CROP);
	}

	void showDeniedForCamera() {
		LineCastApp.getConfig().showRes(R.string.settings_profile_error_permisson_camera_denied, Toast.LENGTH_SHORT);
		hideProgress();
	}

	void showNeverAskForCamera() {
		LineCastApp.getConfig().showRes(R.string.settings_profile_error_permisson_camera_never, Toast.LENGTH_SHORT);
		hideProgress();
	}

	/**
	 * 프로필 이미지를 삭제합니다.
	 */
	protected void deleteProfileIcon() {
		if (obsClient == null) {
			// 아직 ObsClient 가 준비되지 않았습니다. (BaseProfileImageEditFragment.setObsClient()가 아직 호출되지 않음)
			return;
		}

		showProgress();
		// The client is captured once, so replacing obsClient later doesn't affect this request.
		final ObsClient client = obsClient;
		final ObsClient.CompletionCallback callback = new ObsClient.CompletionCallback() {
			@Override
			public void onSuccess() {
				LineCastApp.getSession().setProfileImageUrl(null);
				applyImage(null);
				hideProgress();
				deleteTempImage();
			}

			@Override
			public void onError(Throwable e) {
				hideProgress();
				LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
			}
		};
		// The request result is observed on the main thread, and the call runs on a background
		// scheduler.
		client.api.delete(client.serviceCode, client.sid, client.oid)
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribeOn(rx.schedulers.Schedulers.io())
				.subscribe(new ObsDeleteSubscriber(client, callback));
	}

	protected Uri getTempImageUri() {
		File imageFile;

		try {
			imageFile = ExportFileUtils.createExportImageFile(getContext(), PENDING_IMAGE_FILE);

		} catch (IOException e) {
			// Falls back to the external cache; deleteTempImage cleans the same path.
			imageFile = new File(getActivity().getExternalCacheDir(), PENDING_IMAGE_FILE);
		}

		if (imageFile.exists()) {
			imageFile.delete();
		}

		return ExportFileUtils.getExportUri(getContext(), imageFile);
	}

	protected void deleteTempImage() {
		//noinspection ConstantConditions
		File file = new File(getActivity().getExternalCacheDir(), PENDING_IMAGE_FILE);
		if(file.exists()) {
			file.delete();
		}

		ExportFileUtils.clearExportImages(getContext());
	}
}

/*
 * Binds ProfileEditFragment's view fields and click handlers by finding each view id in the source
 * and casting it to the field's declared type, after the parent binder has bound its own fields.
 * Four containers (birthday, country, display id, gender) both fill a field and forward debounced
 * clicks to the fragment. Three more containers are looked up only to forward clicks. unbind
 * mirrors bind: the parent clears its fields first, then every field assigned here is set back to
 * null.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.fragment.BaseProfileImageEditFragment$$ViewBinder;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

public class ProfileEditFragment$$ViewBinder<T extends ProfileEditFragment> extends BaseProfileImageEditFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first and sets the inherited image-edit fields; if one of its
    // required views is missing, binding stops before any field below is assigned.
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails if the id is not in source's hierarchy, and castView fails if the
    // view is not the field's type; the quoted description names the field in that error.
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.displayId = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.display_id_view, "field 'displayId'"), R.id.display_id_view, "field 'displayId'");
    target.userName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.username, "field 'userName'"), R.id.username, "field 'userName'");
    target.genderView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gender, "field 'genderView'"), R.id.gender, "field 'genderView'");
    // One lookup serves both the field and the click handler, so the description names both; the
    // local view is reused as a temporary for each container that gets a listener.
    view = (View) finder.findRequiredView(source, R.id.birthday_container, "field 'birthdayContainer' and method 'onBirthdayClick'");
    target.birthdayContainer = (ViewGroup) finder.castView(view, R.id.birthday_container, "field 'birthdayContainer'");
    // target is final so the anonymous listener can capture it; each debounced click calls the
    // handler on the same fragment instance that was bound.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBirthdayClick();
      }
    });
    // birthdayLine is declared as a plain View, so the found view is assigned without a castView
    // type check.
    target.birthdayLine = (View) finder.findRequiredView(source, R.id.birthday_line, "field 'birthdayLine'");
    target.birthdayView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.birthday, "field 'birthdayView'"), R.id.birthday, "field 'birthdayView'");
    target.birthdayRedDot = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.birth_title_red_dot, "field 'birthdayRedDot'"), R.id.birth_title_red_dot, "field 'birthdayRedDot'");
    view = (View) finder.findRequiredView(source, R.id.country_container, "field 'countryContainer' and method 'onCountryClick'");
    target.countryContainer = (ViewGroup) finder.castView(view, R.id.country_container, "field 'countryContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCountryClick();
      }
    });
    target.countryLine = (View) finder.findRequiredView(source, R.id.country_line, "field 'countryLine'");
    target.countryView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.country, "field 'countryView'"), R.id.country, "field 'countryView'");
    target.countryFlag = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.country_flag_img, "field 'countryFlag'"), R.id.country_flag_img, "field 'countryFlag'");
    target.countryRedDot = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.country_title_red_dot, "field 'countryRedDot'"), R.id.country_title_red_dot, "field 'countryRedDot'");
    target.introductionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.introduction, "field 'introductionView'"), R.id.introduction, "field 'introductionView'");
    target.displayIdView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.userid, "field 'displayIdView'"), R.id.userid, "field 'displayIdView'");
    // onEditProfileText receives the clicked view v, and the same handler is also attached to the
    // user-name and introduction containers below, each passing itself.
    view = (View) finder.findRequiredView(source, R.id.display_id_container, "field 'displayIdLayout' and method 'onEditProfileText'");
    target.displayIdLayout = (LinearLayout) finder.castView(view, R.id.display_id_container, "field 'displayIdLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditProfileText(v);
      }
    });
    // Despite its name, profileEditContainer is typed ImageView, so the view at profile_edit_icon
    // must be an ImageView or castView fails.
    target.profileEditContainer = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.profile_edit_icon, "field 'profileEditContainer'"), R.id.profile_edit_icon, "field 'profileEditContainer'");
    target.youtubeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.youtube_icon, "field 'youtubeIcon'"), R.id.youtube_icon, "field 'youtubeIcon'");
    target.instagramIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.instagram_icon, "field 'instagramIcon'"), R.id.instagram_icon, "field 'instagramIcon'");
    // The cast requires the social_arrow view to be the project's TextViewCompat widget, not just
    // any TextView.
    target.socialState = (TextViewCompat) finder.castView((View) finder.findRequiredView(source, R.id.social_arrow, "field 'socialState'"), R.id.social_arrow, "field 'socialState'");
    target.registeredDateView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.registered_date, "field 'registeredDateView'"), R.id.registered_date, "field 'registeredDateView'");
    view = (View) finder.findRequiredView(source, R.id.gender_container, "field 'genderGroup' and method 'onGenderClick'");
    target.genderGroup = (ViewGroup) finder.castView(view, R.id.gender_container, "field 'genderGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onGenderClick();
      }
    });
      // These three containers are bound to no field and exist here only for their listeners, yet
      // they are still required, so a layout without them fails binding.
      view = (View) finder.findRequiredView(source, R.id.user_name_container, "method 'onEditProfileText'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onEditProfileText(v);
        }
      });
      view = (View) finder.findRequiredView(source, R.id.instroduction_container, "method 'onEditProfileText'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onEditProfileText(v);
        }
      });
      // Unlike the text containers, the social container's handler takes no argument, so the
      // clicked view is not passed on.
      view = (View) finder.findRequiredView(source, R.id.social_container, "method 'onEnterSocialPage'");
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onEnterSocialPage();
        }
      });
  }

  /**
   * Clears only fields; the listener-only containers have no field to reset, and the parent's
   * fields are cleared by super before these.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.toolbar = null;
    target.displayId = null;
    target.userName = null;
    target.genderView = null;
    target.birthdayContainer = null;
    target.birthdayLine = null;
    target.birthdayView = null;
    target.birthdayRedDot = null;
    target.countryContainer = null;
    target.countryLine = null;
    target.countryView = null;
    target.countryFlag = null;
    target.countryRedDot = null;
    target.introductionView = null;
    target.displayIdView = null;
    target.displayIdLayout = null;
    target.profileEditContainer = null;
    target.youtubeIcon = null;
    target.instagramIcon = null;
    target.socialState = null;
    target.registeredDateView = null;
    target.genderGroup = null;
  }
}

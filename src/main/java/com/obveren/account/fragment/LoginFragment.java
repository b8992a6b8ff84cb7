/*
 * Runs the login screen. It shows a horizontal wheel of saved user profiles loaded from the cache,
 * tabs that switch a two-page pager between password and SMS login, and buttons that start
 * third-party login. When a profile is picked in the wheel, loaded, or the list shrinks after a
 * delete, the fragment posts event 3001 with that profile's phone and the whole list; the password
 * page uses it to fill its phone field. A long press on a profile enters an edit mode that shows
 * delete views, and clicks, pager drags and event 3000 from the child page leave it. selectedIndex
 * and editMode are shared by the fragment and the adapter, and every change to them is followed by
 * notifyDataSetChanged so rows rebind.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.account.http.model.UserAvatarModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.account.social.SocialLoginHelper;
import com.obveren.account.widget.AccountRecyclerWheelView;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.config.PageKeys;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.fingerprint.CircleLoadingDialogs;
import com.obveren.base.utils.ViewUtils;
import com.obveren.core.base.BaseViewHolder;
import com.obveren.core.eventbus.Action;
import com.obveren.core.eventbus.EventBus;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.CacheStore;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.image.ImageLoader;

import java.util.ArrayList;

/**
 * Main login fragment with dynamic profile list, carousel, and third-party login
 */
public class LoginFragment extends BaseFragment {

    private ViewPager viewPager;
    private View pwTab;
    private View smsTab;
    private AccountRecyclerWheelView profileWheel;

    /**
     * Created in onCreate and not cancelable; handed to the third-party login helpers and
     * dismissed in onResume unless suppressLoading is set.
     */
    private Dialog loadingDialog;
    /**
     * Profiles shown by the wheel; replaced wholesale by the cached list, shortened by delete
     * clicks and written back to the cache after each removal.
     */
    private ArrayList<UserProfileModel> profiles = new ArrayList<>();
    /**
     * Adapter position of the chosen profile; only the row at this position shows its name label.
     */
    private int selectedIndex = 0;
    /**
     * True after a long press on a row; while true every row shows its delete view.
     */
    private boolean editMode = false;
    /**
     * Set through event 2002; while true, onResume leaves the loading dialog showing.
     */
    private boolean suppressLoading = false;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so initViews runs only while rootView is still
        // null and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_frg_login_new, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Action handlers below receive
        // events for the fragment's whole lifetime.
        EventBus.getInstance().register(this);
        // Loads the profile list stored under accountUserProfileList; on a non-empty result the
        // list replaces profiles and the wheel rebinds.
        CacheStore.load(new CacheStore.LoadCallback<ArrayList<UserProfileModel>>() {
            @Override
            public void onLoaded(ArrayList<UserProfileModel> data) {
                if (data != null && data.size() > 0) {
                    showById(R.id.accountLoginEmptyView);
                    profiles = data;
                    profileWheel.getAdapter().notifyDataSetChanged();
                    // Selection is deferred with post so it runs after the wheel has taken the new
                    // items. With three or more profiles index 1 is scrolled to the start and
                    // selected, so five profiles select index 1; with one or two, selectedIndex
                    // keeps its initial 0. Either way event 3001 carries the selected phone.
                    profileWheel.post(new Runnable() {
                        @Override
                        public void run() {
                            if (profiles.size() > 2) {
                                selectedIndex = 1;
                                ((LinearLayoutManager) profileWheel.getLayoutManager())
                                        .scrollToPositionWithOffset(1, 0);
                                EventBus.getInstance().post(
                                        3001,
                                        profiles.get(1).phone, profiles);
                            } else {
                                EventBus.getInstance().post(3001, profiles.get(0).phone, profiles);
                            }
                            profileWheel.getAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    hideById(R.id.accountLoginEmptyView);
                }
            }
        }, PageKeys.accountUserProfileList);
        // One dialog per fragment instance; the same object is passed to both third-party login
        // helpers.
        loadingDialog = CircleLoadingDialogs.createLoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless event 2002 asked to keep it, returning to this screen dismisses the loading
        // dialog.
        if (loadingDialog != null && !suppressLoading) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        // Opening the login screen marks the user as logged out before any login attempt.
        LoginStateManager.setLoggedIn(false);
        pwTab = findView(R.id.accountLoginPw);
        smsTab = findView(R.id.accountLoginSms);
        // The password tab starts selected, matching pager page 0.
        pwTab.setSelected(true);
        smsTab.setSelected(false);
        setClickListenerById(this, R.id.accountRootView, R.id.accountLoginQQ, R.id.accountLoginWx);
        setClickListener(this, pwTab, smsTab);
        ViewUtils.setupCloseButton(findView(R.id.accountLoginClose));

        profileWheel = findView(R.id.accountLoginRecycler);
        // On selection the listener stores the position, posts 3001 with that profile's phone and
        // rebinds so only the new row shows its name; the count check keeps profiles.get from
        // running on an empty list.
        profileWheel.setup(3, new ProfileAdapter(),
                new AccountRecyclerWheelView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, View view) {
                        if (getProfileCount() != 0) {
                            selectedIndex = position;
                            EventBus.getInstance().post(3001,
                                    profiles.get(selectedIndex).phone, profiles);
                            profileWheel.getAdapter().notifyDataSetChanged();
                        }
                    }
                });

        viewPager = findView(R.id.accountLoginViewPager);
        // Page 0 is the password login and page 1 the SMS login; onClick and onPageSelected rely
        // on this order to keep the tabs in step.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return PasswordLoginFragment.newInstance();
                }
                return SmsLoginFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any pager drag hides the keyboard and leaves edit mode.
                hideKeyboard();
                if (editMode) {
                    editMode = false;
                    profileWheel.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    pwTab.setSelected(true);
                    smsTab.setSelected(false);
                } else {
                    pwTab.setSelected(false);
                    smsTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click, whatever the view, leaves edit mode first.
        if (editMode) {
            editMode = false;
            profileWheel.getAdapter().notifyDataSetChanged();
        }

        int id = view.getId();
        if (id == R.id.accountLoginPw) {
            pwTab.setSelected(true);
            smsTab.setSelected(false);
            // Switches page without animation; onPageSelected then sets the same tab states again.
            viewPager.setCurrentItem(0, false);
        } else if (id == R.id.accountLoginSms) {
            pwTab.setSelected(false);
            smsTab.setSelected(true);
            viewPager.setCurrentItem(1, false);
        } else if (id == R.id.accountLoginQQ) {
            // The helper gets the shared loading dialog and a callback; the callback receives a
            // third-party token and a dialog and passes them, with the source label, to
            // loginWithThirdParty.
            SocialLoginHelper.loginWithQq(loadingDialog, this,
                    new SocialLoginHelper.LoginRetryCallback() {
                        @Override
                        public void retry(String thirdToken, Dialog dialog) {
                            loginWithThirdParty(thirdToken, "QQ", dialog);
                        }
                    });
        } else if (id == R.id.accountLoginWx) {
            SocialLoginHelper.loginWithWeChat(loadingDialog, this,
                    new SocialLoginHelper.LoginRetryCallback() {
                        @Override
                        public void retry(String thirdToken, Dialog dialog) {
                            loginWithThirdParty(thirdToken, "微信", dialog);
                        }
                    });
        }
    }

    /**
     * Fetches avatar and nickname for the third-party token, then replaces this fragment with
     * RelateAccountFragment carrying avatar, nickname, source and token; on failure the server
     * message is toasted. The given dialog is dismissed on both paths.
     */
    private void loginWithThirdParty(final String thirdToken, final String source, final Dialog dialog) {
        execute(AvatarApi.getThirdPartyInfo(thirdToken), new ResultCallback<UserAvatarModel>() {
            @Override
            public void onSuccess(UserAvatarModel data) {
                dialog.dismiss();
                replaceFragment(RelateAccountFragment.newInstance(
                        data.avatar, data.nickName, source, thirdToken));
            }

            @Override
            public void onFailure(ServerResultCode resultCode, String errorMessage) {
                dialog.dismiss();
                ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * Event 2002 handler; the flag is read in onResume.
     */
    @Action(value = 2002)
    public void setSuppressLoading(boolean suppress) {
        this.suppressLoading = suppress;
    }

    /**
     * Event 3000 handler; the password page posts it on each of its clicks, so touching the child
     * page also leaves edit mode.
     */
    @Action(value = 3000)
    public void clearEditMode() {
        if (editMode) {
            editMode = false;
            profileWheel.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Event 3003 handler: ends the host activity with RESULT_OK.
     */
    @Action(value = 3003)
    public void finishActivity() {
        // registered, so logged in
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Returns 0 for a null list, so getItemCount and the listeners never dereference null.
     */
    private int getProfileCount() {
        return profiles == null ? 0 : profiles.size();
    }

    /**
     * Holds one wheel row's avatar, name label and delete view.
     */
    class ProfileViewHolder extends BaseViewHolder {
        private AppCompatImageView avatarView;
        private TextView nameView;
        private View closeView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            avatarView = findView(R.id.accountLoginItemImg);
            closeView = findView(R.id.accountLoginItemClose);
            nameView = findView(R.id.accountLoginItemName);
        }
    }

    /**
     * Binding reads the fragment's profiles, selectedIndex and editMode directly, so code that
     * changes any of them must call notifyDataSetChanged for rows to follow.
     */
    private class ProfileAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ProfileViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ProfileViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ProfileViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.account_frg_login_img_item, parent, false));
        }

        public void bindHolder(ProfileViewHolder holder, final int position) {
            holder.itemView.setTag(position);
            final UserProfileModel profile = profiles.get(position);

            // Shows the nickname, falling back to the phone when the nickname is null or empty.
            if (TextUtils.isEmpty(profile.nickName)) {
                setText(holder.nameView, profile.phone);
            } else {
                setText(holder.nameView, profile.nickName);
            }

            if (position == selectedIndex) {
                show(holder.nameView);
            } else {
                invisible(holder.nameView);
            }

            if (editMode) {
                show(holder.closeView);
            } else {
                hide(holder.closeView);
            }

            // Placeholder and error use the same default drawable, so a missing or failed avatar
            // URL still shows an image.
            ImageLoader.fromUrl(profile.avatar)
                    .placeholder(R.drawable.trphoto)
                    .error(R.drawable.trphoto)
                    .into(holder.avatarView);

            // A long press enters edit mode, rebinds so every row shows its delete view, and stops
            // any fling so the wheel holds still; returning true consumes the press.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!editMode) {
                        editMode = true;
                        profileWheel.getAdapter().notifyDataSetChanged();
                        profileWheel.stopFling();
                    }
                    return true;
                }
            });

            // Clicking a row after the selected one scrolls the wheel right by a third of its
            // width, and one before scrolls left; a 900px-wide wheel moves 300px. Clicking the
            // selected row does not scroll and only leaves edit mode.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position > selectedIndex) {
                        profileWheel.scrollByOffset(profileWheel.getWidth() / 3, 0);
                    } else if (position < selectedIndex) {
                        profileWheel.scrollByOffset(-profileWheel.getWidth() / 3, 0);
                    }

                    if (editMode) {
                        editMode = false;
                        profileWheel.getAdapter().notifyDataSetChanged();
                    }
                }
            });

            // Removes the profile at the bound position and saves the shortened list back to the
            // cache.
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getProfileCount() != 0) {
                        editMode = false;
                        profiles.remove(position);
                        CacheStore.save(PageKeys.accountUserProfileList, profiles);

                        // With the last profile gone, the saved account name and avatar are
                        // cleared and 3001 is posted with an empty phone.
                        if (getProfileCount() == 0) {
                            UserConfig.setLoginAcctName("");
                            UserConfig.setUserAvatar("");
                            EventBus.getInstance().post(3001,
                                    "", profiles);
                            hideById(R.id.accountLoginEmptyView);
                        } else {
                            if (View.GONE == findView(R.id.accountLoginEmptyView).getVisibility()) {
                                showById(R.id.accountLoginEmptyView);
                            }
                            // If selectedIndex now equals the new size it points past the end, so
                            // the previous profile is posted and the index moves back. With three
                            // profiles and index 2, a delete leaves size 2, so profiles.get(1) is
                            // posted and selectedIndex becomes 1. Otherwise the profile now at
                            // selectedIndex is posted.
                            if (getProfileCount() == selectedIndex) {
                                EventBus.getInstance().post(3001,
                                        profiles.get(selectedIndex - 1).phone, profiles);
                                selectedIndex--;
                            } else {
                                EventBus.getInstance().post(3001,
                                        profiles.get(selectedIndex).phone, profiles);
                            }
                        }
                        profileWheel.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return getProfileCount();
        }
    }
}

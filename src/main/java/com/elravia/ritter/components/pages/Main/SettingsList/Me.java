/*
 * The settings screen. It switches between the sign-in view and the account view depending on
 * whether StoreManagerAccount holds a non-empty account. It mirrors the vibrate and cloud-sync
 * settings from StorePageMain and pads its content below the status bar. Most taps open other
 * pages, but sign out, account deletion and restoring old files first fill StorePageDialogConfirm
 * with a title, description and callback, then open the confirm dialog. Their work runs only in
 * that callback. Restoring copies each file listAllFiles finds in the public
 * Documents/com.elravia.ritter folder into the app's documents folder, then reloads the article
 * and notebook lists.
 */
package com.elravia.ritter.components.pages.Main.SettingsList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Computer;
import com.cysatix.redroid.viewmodel.state.Reaction;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.TaskChain.TaskChain;
import com.elravia.ritter.common.utils.ToastUtil;
import com.elravia.ritter.common.utils.io.EnhancedFile;
import com.elravia.ritter.pages.PageAbout;
import com.elravia.ritter.pages.PageFeedback;
import com.elravia.ritter.pages.PageSignIn;
import com.elravia.ritter.pages.dialogs.PageDialogConfirm;
import com.elravia.ritter.pages.dialogs.PageDialogEditorDragGuide;
import com.elravia.ritter.store.StoreManagerAccount;
import com.elravia.ritter.store.StoreManagerDeviceSize;
import com.elravia.ritter.store.StoreManagerServerAPI;
import com.elravia.ritter.store.StorePageDialogConfirm;
import com.elravia.ritter.store.StorePageMain;

import java.io.File;
import java.util.ArrayList;

public class Me extends ViewModel {

    public Me(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int layoutId() {
        return R.layout.cmp__main__me;
    }


    /**
     * The two flags are exact opposites: a null or empty account shows sign-in, and anything else
     * shows the account view.
     */
    private State<Boolean> showSignInSignUpView = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            String account = StoreManagerAccount.account.get();
            return account == null || account.length() < 1;
        }
    });
    private State<Boolean> showAccountView = createState(new Computer<Boolean>() {
        @Override
        public Boolean compute() {
            String account = StoreManagerAccount.account.get();
            return account != null && account.length() > 0;
        }
    });
    private State<Boolean> enableVibrate = mapState(StorePageMain.enableVibrate);
    private State<Boolean> enableCloudSynchronize = mapState(StorePageMain.enableCloudSynchronize);


    @Override
    protected void onMounted() {
        final View mainContainer = findViewById(R.id.me_view_main_container);
        // The top padding follows StoreManagerDeviceSize.statusBarHeight, so the content sits
        // below the status bar and updates if that height changes.
        createReactor(new Reaction<Integer>() {
            @Override
            public void onChange(Integer newValue, Integer oldValue) {
                mainContainer.setPadding(0, newValue, 0, 0);
            }
        }).reactTo(StoreManagerDeviceSize.statusBarHeight);
    }


    private void onTapSwitchEnableVibrate() {
        StorePageMain.Actions.toggleVibrateConfig();
    }

    private void onTapSwitchEnableCloudSynchronize() {
        // For a non-member, checkIfMember returns false and the setting is left unchanged; only
        // members can toggle cloud sync here.
        if (! StoreManagerAccount.Actions.checkIfMember()) {
            return;
        }
        StorePageMain.Actions.toggleCloudSynchronizeConfig();
    }

    private void onTapUserGuide() {
        getPageNavigator().gotoPage(PageDialogEditorDragGuide.class);
    }

    private void onTapContactDeveloper() {
        getPageNavigator().gotoPage(PageFeedback.class);
    }

    private void onTapRateRitter() {
        // Opens the market details page for this app's own package name through an ACTION_VIEW
        // intent.
        getContext().startActivity(
                new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + getContext().getPackageName()))
        );
    }

    private void onTapAboutRitter() {
        getPageNavigator().gotoPage(PageAbout.class);
    }

    private void onTapBtnSignIn() {
        getPageNavigator().gotoPage(PageSignIn.class);
    }

    private void onTapSignOut() {
        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.confirm_to_sign_out));
        // Set explicitly to null so that a description stored by an earlier confirm request is not
        // kept.
        StorePageDialogConfirm.Actions.setDescription(null);
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // The server sign-out is called before the local account info is cleared. Clearing
                // it empties the account, which flips this screen back to the sign-in view.
                StoreManagerServerAPI.Actions.signOut();
                StoreManagerAccount.Actions.clearAccountInfo();
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }


    private void onTapDeleteAccount() {
        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.confirm_to_delete_account));
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.confirm_to_delete_account_desc));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // The deletion is sent first, while the token still exists; signing out follows
                // once it has been sent.
                new TaskChain().then(StoreManagerServerAPI.Actions.deleteAccount()).then(new Task() {
                    @Override
                    protected Object run(Object input) {
                        StoreManagerServerAPI.Actions.signOut();
                        StoreManagerAccount.Actions.clearAccountInfo();
                        return null;
                    }
                }).run();
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }

    private void onTapRestoreOldVersionFiles() {
        // The title and description come from string resources; the copy runs only from the
        // confirm callback.
        StorePageDialogConfirm.Actions.setTitle(getContext().getString(R.string.confirm_to_restore_old_version_files));
        StorePageDialogConfirm.Actions.setDescription(getContext().getString(R.string.confirm_to_restore_old_version_files_desc));
        StorePageDialogConfirm.Actions.setConfirmCallback(new Runnable() {
            @Override
            public void run() {
                // The destination root is a documents folder inside the app's private files
                // directory.
                final EnhancedFile appDocumentDir = new EnhancedFile(getContext().getFilesDir(), "documents");
                final EnhancedFile oldAppDocumentDir = new EnhancedFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "com.elravia.ritter");

                // Old files are read from the public Documents/com.elravia.ritter folder. If none
                // are found, a toast is shown and nothing is copied.
                ArrayList<File> oldFiles = oldAppDocumentDir.listAllFiles();
                if (oldFiles.size() < 1) {
                    ToastUtil.showAtCenter(R.string.no_old_version_files);
                    return;
                }
                for (File oldFile : oldFiles) {
                    // The destination is the old path with the old folder prefix removed, placed
                    // under the app's documents folder. For example, .../com.elravia.ritter/a/b
                    // becomes documents/a/b.
                    EnhancedFile copyToFile = new EnhancedFile(appDocumentDir, oldFile.getAbsolutePath().replace(oldAppDocumentDir.getAbsolutePath(), ""));
                    EnhancedFile copyFromFile = new EnhancedFile(oldFile);
                    copyFromFile.copyTo(copyToFile);
                }
                // The count in the toast is the number of files found, which equals the number of
                // copyTo calls made.
                ToastUtil.showAtCenter(getContext().getString(R.string.old_verion_file_copied_1) + oldFiles.size() + getContext().getString(R.string.old_verion_file_copied_2));

                // Both lists are refreshed after copying so that the main page picks up the
                // restored articles and notebooks.
                StorePageMain.Actions.refreshArticleList(getContext());
                StorePageMain.Actions.refreshNotebookList(getContext());
            }
        });
        getPageNavigator().gotoPage(PageDialogConfirm.class);
    }
}

/*
 * A panel for creating or editing an article's name and cover. When the store flag
 * showArticleModifyPannel turns true, onShow loads StorePageMain.articleModifying (null means
 * create), fills the title box and cover path, records both originals and opens the keyboard; when
 * it turns false, the keyboard is hidden. Save, cancel and delete end by emitting 'close', and the
 * cover tap only picks a new cover path.
 */
package com.elravia.ritter.components.pages.Main.ArticleList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cysatix.redroid.viewmodel.ViewModel;
import com.cysatix.redroid.viewmodel.state.Reactor;
import com.cysatix.redroid.viewmodel.state.State;
import com.elravia.ritter.R;
import com.elravia.ritter.common.architect.AppBaseActivity;
import com.elravia.ritter.common.utils.ImageOptimizer;
import com.elravia.ritter.common.utils.PhotoAlbumUtil;
import com.elravia.ritter.models.Article;
import com.elravia.ritter.store.StorePageMain;

import java.io.File;

public class ArticleModifyPannel extends ViewModel {
  private Article articleModel;

  private EditText nameEditText;

  /**
   * True while the panel has no article to edit. onShow sets it from the store, and isEditing
   * derives its value as the negation through compute.
   */
  private State<Boolean> isCreating = new State<>(false);
  private State<Boolean> isEditing = new State<Boolean>() {
    protected Boolean compute() {
      return !isCreating.get();
    }
  };

  /**
   * Name as loaded in onShow. The delete prompt shows this name, not any edits typed since.
   */
  private String originName;

  private State<String> coverPath = new State<>();
  /**
   * Save compares this against the current cover path to decide whether to replace the cover.
   */
  private String originCoverPath;

  public ArticleModifyPannel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected void onMounted() {
    this.nameEditText = this.findViewById(R.id.title_edit_text);

    StorePageMain.showArticleModifyPannel.link(new Reactor<Boolean>(this) {
      protected void onChange(Boolean newValue, Boolean oldValue) {
        if (newValue) {
          onShow();
        } else {
          onHide();
        }
      }
    });
  }

  private void onShow() {
    this.articleModel = StorePageMain.articleModifying.get();
    this.isCreating.set(this.articleModel == null);

    String name = this.articleModel != null
      ? this.articleModel.getName()
      : "";
    this.nameEditText.setText(name);
    this.originName = name;

    String coverPath = this.articleModel != null
            ? this.articleModel.getCoverPath()
            : "";
    this.coverPath.set(coverPath);
    this.originCoverPath = coverPath;

    InputMethodManager imm = (InputMethodManager)
      this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    this.nameEditText.requestFocus();
    // Selects the whole title so that typing replaces it, then shows the soft keyboard for the
    // focused box.
    this.nameEditText.setSelection(0, this.nameEditText.getText().length());
    imm.showSoftInput(this.nameEditText, 0);
  }

  private void onHide() {
    InputMethodManager imm = (InputMethodManager)
            this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(this.nameEditText.getWindowToken(), 0);
  }

  private void onTapSave() {
    String name = this.nameEditText.getText().toString();
    // An empty title stops the save with a centered short toast; nothing is created or closed.
    if (name.length() < 1) {
      Toast toast = Toast.makeText(this.getContext(), "请输入标题", Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }

    // In create mode, the article is made through the store's list only once a valid title is
    // given, so cancelling leaves no empty article.
    if (this.articleModel == null) {
      this.articleModel = StorePageMain.articleList.get().createArticle();
    }

    this.articleModel.setName(name);

    // Image work runs off the UI thread and the list refresh follows it there. The close event is
    // emitted at once, before the thread finishes. The thread keeps this save's article and paths,
    // as reopening the panel replaces the fields.
    final Article article = this.articleModel;
    final String originCoverPath = this.originCoverPath;
    final String coverPath = this.coverPath.get();
    new Thread(new Runnable() {
      public void run() {
        // Cover change
        if (!originCoverPath.equals(coverPath)) {
          // The processed image is written to a fixed 'temp' file in the cache directory and
          // passed to changeCover by its path.
          String tempPath = new File(ArticleModifyPannel.this.getContext().getCacheDir(), "temp").getAbsolutePath();
          new ImageOptimizer(coverPath)
            .read(2160, 2160).saveToFilePath(tempPath);
          article.changeCover(tempPath);
        }

        StorePageMain.Actions.refreshArticleList();
      }
    }).start();

    this.emitEvent("close");
  }

  private void onTapCancel() {
    this.emitEvent("close");
  }

  private void onTapChangeCover() {
    Context context = this.getContext();
    // Only works when the panel sits in an AppBaseActivity, whose startActivityForResult takes a
    // handler; in any other context the tap does nothing.
    if (context instanceof AppBaseActivity) {
      final AppBaseActivity baseActivity = (AppBaseActivity) context;
      Intent openAlbumIntent = new Intent();
      openAlbumIntent.setType("image/*");
      openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
      baseActivity.startActivityForResult(openAlbumIntent, new AppBaseActivity.ActivityResultHandler() {
        @Override
        public void handle(int resultCode, @Nullable Intent data) {
          // resultCode is not checked, and a null Intent leaves the cover unchanged. The picked
          // path only takes effect on save.
          if (data == null) {
            return;
          }

          Uri uri = data.getData();
          String imagePath = PhotoAlbumUtil.getRealPathFromUri(baseActivity, uri);
          ArticleModifyPannel.this.coverPath.set(imagePath);
        }
      });
    }
  }

  private void onTapDelete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // do nothing
      }
    });
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // In create mode there is no article yet, so confirming only closes the panel.
        if (ArticleModifyPannel.this.articleModel != null) {
          ArticleModifyPannel.this.articleModel.delete();
          StorePageMain.Actions.refreshArticleList();
        }

        ArticleModifyPannel.this.emitEvent("close");
      }
    });
    builder.setTitle("确定要删除 [ " + this.originName + " ] 这个笔记？");
    builder.show();
  }

  protected int layoutId() {
    return R.layout.cmp__main__article_list__article_modify_pannel;
  }
}

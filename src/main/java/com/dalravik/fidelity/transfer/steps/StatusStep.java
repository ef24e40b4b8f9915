/*
 * Shows the outcome of a transfer in the shared container. The status code chooses the icon and
 * the refresh image, and the given message is shown beside them. Tapping either image opens
 * HomeScreen.
 */
package com.dalravik.fidelity.transfer.steps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.fidelity.Initialize;
import com.dalravik.fidelity.R;
import com.dalravik.fidelity.common.UiUtils;
import com.dalravik.fidelity.screens.HomeScreen;
import com.dalravik.fidelity.screens.Screen;

public class StatusStep implements Screen{
  private Initialize host;
  private View root;
  /**
   * The switch in show() handles 0, 1 and 2; any other value leaves the images as laid out and the
   * message unset.
   */
  private int status;
  private String message;

  public StatusStep(Initialize initialize,int status, String message) {
   host = initialize;
   this.status = status;
   this.message = message;
  }

  @Override
  public void show() {
    ViewGroup container = host.getSharedContainer();
    root = UiUtils.showChildById(container, R.id.responseContainer);
    // One listener serves both images.
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new HomeScreen(host).show();
      }
    };
    ImageView imgStatus = root.findViewById(R.id.statusImage);
    imgStatus.setOnClickListener(onClickListener);
    TextView statusMessage = root.findViewById(R.id.statusMsg);
    ImageView btnRefresh = root.findViewById(R.id.refreshImage);
    btnRefresh.setOnClickListener(onClickListener);
    // 0 = success, 1 = failure, 2 = error
    switch (status) {
      case 0: {
        Context context = root.getContext();
        imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.success_icon));
        statusMessage.setText(message);
        btnRefresh.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_refresh_green));
        break;
      }
      case 1: {
        Context context = root.getContext();
        imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.failure_icon));
        statusMessage.setText(message);
        btnRefresh.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_refresh_red));
        break;
      }
      // Uses its own icon but the same red refresh image as status 1.
      case 2: {
        Context context = root.getContext();
        imgStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.error_icon));
        statusMessage.setText(message);
        btnRefresh.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_refresh_red));
        break;
      }
    }
  }
}

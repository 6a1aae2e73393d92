/*
 * Shows a PDF in this screen, read from the local path in the intent or, when no file is there,
 * downloaded first from the intent's URL. onCreate builds the decoder and view through
 * initPdfView, then either opens the file at once with showPdfView or starts
 * downloadFileWithProgress, whose success callback rebuilds the decoder and opens the saved file.
 * The decode service and document view are shared fields that each initPdfView call replaces, so
 * showPdfView must run after it. The document view reports page changes back through
 * currentPageChanged. Closing the screen may start LogoA.
 */
package com.welnorex.weather.scqjqx._main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx.tools.CU_T;
import com.poqop.document.DecodeService;
import com.poqop.document.DecodeServiceBase;
import com.poqop.document.DocumentView;
import com.poqop.document.events.CurrentPageListener;
import com.poqop.document.events.ZoomListener;
import com.poqop.document.models.CurrentPageModel;
import com.poqop.document.models.DecodingProgressModel;
import com.poqop.document.models.ZoomModel;

import java.io.File;

import welnorex.api.net.HttpUtils;
import welnorex.api.net.exception.HttpException;
import welnorex.api.net.http.HttpHandler;
import welnorex.api.net.http.ResponseInfo;
import welnorex.api.net.http.callback.RequestCallBack;

import org.vudroid.pdfdroid.codec.PdfContext;

public class ShowPdfA extends Activity implements CurrentPageListener{

	private CurrentPageModel currentPageModel;
	/**
	 * Kept so the back key in the progress dialog can cancel the running download.
	 */
	private HttpHandler<File> httpHandler;
	private DecodeService decodeService;
    private DocumentView documentView;
    /**
     * Reused across page changes, so each new position replaces the text of the existing toast
     * rather than stacking new toasts.
     */
    private Toast pageNumberToast;
	
	private FrameLayout fL_show_pdf = null;
	private String pdfPath = "";
    private String pdfUrl = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit RGBA window surface for the rendered pages.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.qj_main_show_pdf_a);
		
		findViewById(R.id.iV_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fL_show_pdf = (FrameLayout) findViewById(R.id.fL_show_pdf);
		
		// The path is also the download target, so a later visit with the same path finds the file
		// and skips the download.
		pdfPath = getIntent().getStringExtra("path");
		pdfUrl = getIntent().getStringExtra("url");
		if(getIntent().getStringExtra("title")!=null && !getIntent().getStringExtra("title").equals("")){
			TextView tV_top_title = (TextView) findViewById(R.id.tV_top_title);
			tV_top_title.setText(Html.fromHtml(getIntent().getStringExtra("title")));
		}
		initPdfView();
		// A file already at the path is shown at once; only a missing file leads to a download.
		File file = new File(pdfPath);
		if (file.exists()) {
			showPdfView(fL_show_pdf,pdfPath);
			return;
		}
		updateData();
	}
	
	public void updateData(){
		// No download is started once the activity is closing.
		if(!isFinishing()){
			downloadFileWithProgress(pdfUrl,pdfPath);
		}
	}

	/**
	 * Releases the last decoder, then builds a fresh one and a document view and wires up the zoom,
	 * progress and page models.
	 * This activity listens for both progress and page changes.
	 */
	private void initPdfView(){
		if(decodeService!=null){
			decodeService.recycle();
		}
		decodeService = new DecodeServiceBase(new PdfContext());
		ZoomModel zoomModel = new ZoomModel();
        DecodingProgressModel progressModel = new DecodingProgressModel();
        progressModel.addEventListener(this);
        currentPageModel = new CurrentPageModel();
        currentPageModel.addEventListener(this);
        documentView = new DocumentView(this, zoomModel, progressModel, currentPageModel);
        zoomModel.addEventListener(documentView);
        // Registered after the document view, so it is called second. It acts only when the old
        // zoom was above 40, and then sets the model to the new zoom again.
        zoomModel.addEventListener(new ZoomListener() {
            @Override
            public void zoomChanged(float oldZoom, float newZoom) {
                if (oldZoom>40) {
                    zoomModel.setZoom(newZoom);
                }
            }

            @Override
            public void commitZoom() {
            }
        });
        documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both the content resolver and the container view are set here, before showPdfView opens
        // any file.
        decodeService.setContentResolver(getContentResolver());
        decodeService.setContainerView(documentView);
        documentView.setDecodeService(decodeService);
	}
	
	private void showPdfView(FrameLayout pdfLayout,String pdfPath){
		File file = new File(pdfPath);
		// Checked again because the download callback also calls this method with its own path.
		if (file.exists()) {
			try {
				Uri fileUri = Uri.fromFile(file);
				decodeService.open(fileUri);
				pdfLayout.removeAllViews();
				pdfLayout.addView(documentView);
				pdfLayout.invalidate();
				documentView.showDocument();
			} catch (Exception e) {
				file.delete();
				CU_T.getInstance().showToast(getApplicationContext(), "PDF文件已损坏");
			}
		}
	}
	
	 @Override
     public void currentPageChanged(int pageIndex) {
         // pageIndex is zero-based, so index 0 of a 12-page file shows "1/12".
         String pageText = (pageIndex + 1) + "/" + decodeService.getPageCount();
         if(pageNumberToast!=null){
         	pageNumberToast.setText(pageText);
         }else{
         	pageNumberToast = Toast.makeText(getApplicationContext(), pageText, Toast.LENGTH_SHORT);
         }
         // The toast is centred again on every call, whether it was just created or reused.
         pageNumberToast.setGravity(Gravity.CENTER, 0, 0);
         pageNumberToast.show();
     }
	
	private void downloadFileWithProgress(String url,final String filePath) {
		// The returned handler is kept in httpHandler so the dialog's back key can cancel this
		// download.
		httpHandler = new HttpUtils().download(url, filePath, true, true,new RequestCallBack<File>() {
			@Override
			public void onStart() {
				CU_T.getInstance().openProgressDialog(ShowPdfA.this, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						// Back cancels the download, closes the dialog and leaves the screen.
						// Returning false still lets the dialog handle the key itself.
						if(keyCode == KeyEvent.KEYCODE_BACK){
							httpHandler.cancel();
		    				CU_T.getInstance().closeProgressDialog();
		    				finish();
		    			}
						return false;
					}
				}, "");
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// A fresh decoder and view are built before opening, and they replace the ones
				// made in onCreate.
				initPdfView();
				showPdfView(fL_show_pdf,filePath);
				CU_T.getInstance().closeProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A file left at the path by a failed download is removed, so a later visit tries
				// the download again instead of opening that file.
				File file = new File(pdfPath);
				if(file.exists()){
					file.delete();
				}
				CU_T.getInstance().closeProgressDialog();
				CU_T.getInstance().showToast(ShowPdfA.this, "很抱歉,网络不稳定,文档下载失败了");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Releases the decoder made by the most recent initPdfView call.
		decodeService.recycle();
		super.onDestroy();
	}

	// When opened from a push message and the main screen is not running, start the app from the logo screen
    @Override
	public void finish() {
		super.finish();
		// The flag defaults to false, so a screen opened without it never starts LogoA.
		boolean isBDpush = getIntent().getBooleanExtra("isBDpush", false);
        ComponentName componentName = new ComponentName("com.welnorex.weather.scmobileweather", "com.welnorex.weather.scqjqx._main.MainActivity");
        boolean isRunning = CU_T.getInstance().isActivityRunning(ShowPdfA.this, componentName, 200);
        if(isBDpush && !isRunning){
        	Intent intent = new Intent(this, LogoA.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        	startActivity(intent);
        }
	}
}

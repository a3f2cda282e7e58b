package jp.dorrevex.lib.manager;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;

import jp.dorrevex.lib.beans.Dimension;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ImageUtil;

/**
 * Shares one Image per resource id among parents and counts references. Bitmaps are recycled on
 * pause and reloaded on resume while a parent holds them.
 */
public class ImageManager
 extends Manager
{

	private ArrayList<Integer> resIds;
	private SparseArray<Image> imgs;
	/**
	 * A parent's list keeps one entry per create call, so duplicates are decremented once each in
	 * closeParent.
	 */
	private HashMap<Object, ArrayList<Integer>> readParents;
	private SparseIntArray readCount;
	
	private boolean isActive;
	
	public ImageManager()
	{
		super();
		
		this.resIds = new ArrayList<>();
		this.imgs = new SparseArray<>();
		this.readParents = new HashMap<>();
		this.readCount = new SparseIntArray();
	}
	
	@Override
	public void onResume()
	{
		for(int i=0;i<resIds.size();i++)
		{
			int id = resIds.get(i);
			Image img = imgs.get(id);
			// Images that no parent holds any more stay released.
			if(readCount.get(id) > 0) loadBitmap(id, img);
			
		}
		this.isActive = true;
	}
	
	@Override
	public void onPause()
	{
		for(int i=0;i<resIds.size();i++)
		{
			int id = resIds.get(i);
			Image img = imgs.get(id);
			unloadBitmap(img);
			
		}
		this.isActive = false;
	}
	
	public Image create(int resId, Object parent)
	{
		return create(resId, parent, getMain().getScale(), true);
	}
	
	public Image create(int resId, Object parent, float scale, boolean isAntiAlias)
	{
		if(readParents.get(parent) == null){
			readParents.put(parent, new ArrayList<Integer>());
		}
		readParents.get(parent).add(resId);
		// SparseIntArray returns 0 for a missing id, so the first request stores 1.
		readCount.put(resId, readCount.get(resId) + 1);
		
		Image img = imgs.get(resId);
		if(img == null)
		{
			Dimension size = ImageUtil.getImageSize(getMain().getResources(), resId);
			img = new Image(size.width, size.height, scale);
			resIds.add(resId);
			imgs.put(resId, img);
		}
		img.setAntiAlias(isAntiAlias);
		// While paused, loading is deferred to onResume.
		if(isActive && img.getBitmap() == null)
		{
			loadBitmap(resId, img);
		}
		return img;
	}

	public void dispose(int resId)
	{
		Image img = imgs.get(resId);
		if(img != null){
			unloadBitmap(img);
		}
	}

	public void closeParent(Object parent)
	{
		ArrayList<Integer> ress = readParents.get(parent);
		if(ress != null){
			readParents.remove(parent);
			for(int i=0;i<ress.size();i++)
			{
				int resId = ress.get(i);
				readCount.put(resId, readCount.get(resId) - 1);
				// At zero only the bitmap is freed. The Image stays in imgs and resIds; onResume
				// loads it again only once a create holds it again.
				if(readCount.get(resId) == 0){
					dispose(resId);
				}else{
					Image img = imgs.get(resId);
					img.setAlpha(255);
				}
			}
		}
	}
	
	private void loadBitmap(int resId, Image img)
	{
		img.setBitmap(
				ImageUtil.loadBitmap(getMain().getResources(), resId, img.getResourceScale(), img.isAntiAlias())
				);
	}

	private void unloadBitmap(Image img)
	{
		Bitmap bmp = img.getBitmap();
		if(bmp != null){
			bmp.recycle();
			// The alpha is reset so a reused Image starts fully opaque.
			img.setAlpha(255);
			img.setBitmap(null);
		}
	}
}

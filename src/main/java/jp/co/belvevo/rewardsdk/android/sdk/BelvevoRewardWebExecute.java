package jp.co.belvevo.rewardsdk.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.belvevo.rewardsdk.android.BelvevoRewardSDKBGTask;
import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.db.ProgramCodeDao;
import jp.co.belvevo.rewardsdk.android.db.UUIDDao;
import jp.co.belvevo.rewardsdk.android.net.AdvertiserNoticeParam;
import jp.co.belvevo.rewardsdk.android.net.Param;
import jp.co.belvevo.rewardsdk.android.net.ShowOfferParam;
import jp.co.belvevo.rewardsdk.android.net.BelvevoHttpBiz;
import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

/**
 * Creates UUID, sends UUID and save for web request command.
 * 
 */
public class BelvevoRewardWebExecute {
	/**
	 * Eager singleton, so every setter value is shared process-wide and applies to all later
	 * showOffer and measureCV calls until changed.
	 */
	private static BelvevoRewardWebExecute instance = new BelvevoRewardWebExecute();

	private String mSecureKey = null;
	private String mUserId = null;
	private String mIncentive = null;
	private Integer mPage = null;
	private Integer mCount = null;
	private String mOrder = null;
	private String mWhere = null;
	private int mOrientation = 0;
	private final AtomicBoolean isMeasureCVRunning = new AtomicBoolean(false);
	/**
	 * Seconds. setBGTaskRunTime never lets it drop below 1.
	 */
	private int mBGTaskRunTime = BelvevoRewardConstants.BGTASK_DELAY_TIME;
	
	private BelvevoRewardWebExecute() {
	}
	 
	public static BelvevoRewardWebExecute getInstance() {
		return instance;
	}

	/**
	 * get uuid from database.
	 * 
	 * @param context
	 *            current activity context .
	 * @return UUID. return null if error occurred .
	 * @see UUIDDao#getUUID()
	 */
	public String getUUID(Context context) {

		Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from database.");
		UUIDDao dao = new UUIDDao(context);
		String uuid = null;
		try {
			dao.open();
			uuid = dao.getUUID();
		} catch (SQLException sqle) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get uuid error.", sqle);
		} finally {
			dao.close();
		}
		return uuid;

	}

	/**
	 * get programCode from database.
	 * 
	 * @param context
	 *            current activity.
	 * @return the program code, or null if an error occurred.
	 * @see ProgramCodeDao#getPCODE()
	 */
	public String getProgramCode(Context context) {

		Log.d("jp.co.belvevo.rewardsdk.android", "get programCode from database.");
		ProgramCodeDao dao = new ProgramCodeDao(context);
		String pCODE = null;
		try {
			dao.open();
			Log.d("", "dao.getPCODE...." + "===="+ dao.getPCODE());
						pCODE = dao.getPCODE();
		} catch (SQLException sqle) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get programCode error.", sqle);
		} finally {
			dao.close();
		}
		return pCODE;

	}

	/**
	 * if database has a PCode, return true ,else return false.
	 * 
	 * @param context
	 *            current context.
	 * @param pCode
	 *            program code need to check.
	 * @return true if has, false if not or an error occurred.
	 * @see ProgramCodeDao#hasPCODE(String)
	 */
	public boolean hasProgramCode(Context context, String pCode) {

		Log.d("jp.co.belvevo.rewardsdk.android", "get programCode from database.");
		ProgramCodeDao dao = new ProgramCodeDao(context);
		try {
			dao.open();
			Log.d("", "has Pcode in db");
			// The finally block closes the dao even on this early return.
			return dao.hasPCODE(pCode);
		} catch (SQLException sqle) {
			Log.e("jp.co.belvevo.rewardsdk.android", "get programCode error.", sqle);
		} finally {
			dao.close();
		}
		// Reached only after an SQLException.
		return false;
	}

	public static String PublisherCode = null;
	/**
	 * measure CV
	 * 
	 * @param context
	 *            current activity.
	 * @param publisherCode
	 *            issued code.
	 */
	public void measureCV(Context context, String publisherCode) {

		// Writes the static field, so the most recent call's code wins for all readers.
		this.PublisherCode = publisherCode;
		// Each call starts a new thread. The running flag checked in run() keeps a second one from
		// working concurrently.
		MeasureCVThread measureCVThread = new MeasureCVThread(context, publisherCode);
		measureCVThread.start();

	}

	/**
	 * Start the background task service.
	 * 
	 * @param context
	 * @param publisherCode
	 */
	public void doBGTask(Context context, String publisherCode) {

		// Uses the application context so the service start does not keep a reference to the
		// calling activity.
		Intent i = new Intent(context.getApplicationContext(), BelvevoRewardSDKBGTask.class);

		i.putExtra("PublisherCode", publisherCode);

		context.getApplicationContext().startService(i);
	}
	
	/**
	 * show offer
	 * 
	 * @param context
	 *            current activity.
	 * @param publisherCode
	 *            issued code.
	 */
	public void showOffer(Context context, String publisherCode) {

		Log.d("jp.co.belvevo.rewardsdk.android", "show offer start-----.");

		String uuid = getUUID(context);

		// getUUID returns null only on a database error. The request still goes out, with an empty
		// UUID.
		if (uuid == null) {

			Log.d("jp.co.belvevo.rewardsdk.android", "uuid is empty.");

			// if failed to get uuid,send param as ''
			uuid = "";
		}

		ShowOfferParam param = new ShowOfferParam(publisherCode, uuid, mUserId, mSecureKey, mIncentive, mPage, mCount,
				mOrder, mWhere);
		BelvevoHttpBiz httpBiz = new BelvevoHttpBiz(context);
		httpBiz.showAd(param, mOrientation);

		Log.d("jp.co.belvevo.rewardsdk.android", "show offer end-----.");
	}

	/**
	 * Set the orientation request.
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * Set the UserId and SecureKey.
	 * 
	 * @param userId
	 *            issued code.
	 * @param secureKey
	 *            issued key.
	 */
	public void setUserId(String userId, String secureKey) {
		this.mSecureKey = secureKey;
		this.mUserId = userId;
	}

	/**
	 * Set the incentive.
	 * 
	 * @param incentive
	 */
	public void setIncentive(String incentive) {
		mIncentive = incentive;
	}

	/**
	 * Set the show offer page.
	 * 
	 * @param page
	 */
	public void setPage(Integer page) {
		mPage = page;
	}

	/**
	 * Set the offer count of a page.
	 * 
	 * @param count
	 */
	public void setCount(Integer count) {
		mCount = count;
	}

	/**
	 * Set the offer order.
	 * 
	 * @param order
	 */
	public void setOrder(String order) {
		mOrder = order;
	}

	/**
	 * Set the offer filter condition.
	 * 
	 * @param where
	 */
	public void setWhere(String where) {
		mWhere = where;
	}

	/**
	 * Set the background task run time; non-positive values fall back to 480.
	 * 
	 * @param second
	 */
	public void setBGTaskRunTime(int second) {
		// E.g. 0 or -5 gives 480, so the value is always positive.
		if (second <= 0) {
			mBGTaskRunTime = BelvevoRewardConstants.BGTASK_DELAY_TIME;
		} else {
			mBGTaskRunTime = second;
		}
	}

	public int getBGTaskRunTime() {
		return mBGTaskRunTime;
	}
	
	/**
	 * check the Advertisers is or no installed.
	 * 
	 * @param context
	 *            current context.
	 * @param advList
	 *            the Advertisers List
	 * @return the installed PCode list (string) that need notice.
	 */
	private String checkAdvertiser(Context context, List<Advertiser> advList) {
		Log.d("jp.co.belvevo.rewardsdk.android", "advertisers is or not installed check");
		StringBuilder sb = new StringBuilder();
		for (Advertiser adv : advList) {
			String packageName = adv.getPackageName();
			String scheme = adv.getUrlScheme();
			String programCode = adv.getProgramCode();

			// already notified
			boolean hasPCode = hasProgramCode(context, programCode);
			if (hasPCode) {
				Log.d("jp.co.belvevo.rewardsdk.android", "ProgramCode: " + adv.getProgramCode() + "; PackageName: " + packageName
						+ ";UrlScheme: " + scheme);
				continue;
			}
			Log.d("", "" + adv.getProgramCode());
			Log.d("jp.co.belvevo.rewardsdk.android", "ProgramCode: " + adv.getProgramCode() + "; PackageName: " + packageName
					+ ";UrlScheme: " + scheme);
			// The package name is checked first, and the URL scheme only when the package is not
			// found. An advertiser listed twice is appended twice.
			if (BelvevoRewardUtil.isInstalled(context, packageName)) {
				sb.append(adv.getProgramCode());
				sb.append(",");
			} else if (BelvevoRewardUtil.isInstalledWithScheme(context, scheme)) {
				sb.append(adv.getProgramCode());
				sb.append(",");
			}
		}
		String advProgramCodes = "";
		// has up-to-date list which need notice!
		if (sb.length() > 0) {
			// Drops the trailing comma, e.g. "A,B," becomes "A,B". Returns "" when the list is
			// empty or every code is skipped.
			advProgramCodes = sb.substring(0, sb.length() - 1);
		}
		Log.d("", "return advProgramCodes:==" + advProgramCodes);
		return advProgramCodes;
	}

	private class MeasureCVThread extends Thread {

		private Context context;
		private String publisherCode;

		public MeasureCVThread(Context context, String publisherCode) {
			this.context = context;
			this.publisherCode = publisherCode;
		}

		@Override
		public void run() {

			// A run started while another is in progress returns here with no work. This return is
			// outside the try, so it does not clear the flag the first run still holds. The flag is checked and
			// set in one step, so two runs started together cannot both pass.
			if (!isMeasureCVRunning.compareAndSet(false, true)) {
				return;
			}
			Log.d("jp.co.belvevo.rewardsdk.android", "measure cv start-----.");

			try {

				String uuid = getUUID(context);

				// Null means a database error, and the run stops before any network request. An
				// empty string means no UUID is stored yet.
				if (uuid == null) {
					Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from db failed!SDK end!");
					return;
				}

				BelvevoHttpBiz httpBiz = new BelvevoHttpBiz(context);
				// true only when a new UUID is generated locally
				boolean isNewUUIDGenerated = false;
				// true when the UUID did not come from the database
				boolean isNeedSaveUUIDFlag = false;
				// 从数据库获得UUID
				if (uuid.equals("")) {
					isNeedSaveUUIDFlag = true;
					Log.d("jp.co.belvevo.rewardsdk.android", "the UUID is empty in database");
					// From the server, null means failure and ends the run. An empty string means
					// none exists, so a UUID is generated locally.
					uuid = httpBiz.getUUIDFromPublisher(new Param(publisherCode));
					/******** check uuid *******/
					if (uuid == null) {
						Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from CP failed!SDK end!");
						return;
					}
					if (uuid.equals("")) {
						Log.d("jp.co.belvevo.rewardsdk.android", "the UUID is NULL by CP,Need gernate a new UUID.");
						uuid = BelvevoRewardUtil.generateUUID(context);
						isNewUUIDGenerated = true;
					} else {
						Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from CP OK!!");
					}
				} else {
					Log.d("jp.co.belvevo.rewardsdk.android", "get uuid from db OK!!");
				}

				/******** check uuid *******/
				if (uuid == null) {
					Log.d("jp.co.belvevo.rewardsdk.android", "uuid is NULL!SDK end!");
					return;
				}

				/******** get advertisers *******/
				List<Advertiser> advList = httpBiz.getAdvertiserList(new Param(publisherCode, uuid, mUserId, mSecureKey),
						isNewUUIDGenerated);

				if (advList == null) {
					Log.d("jp.co.belvevo.rewardsdk.android", "get advertisers failed!SDK end!");
					return;
				}
				Log.d("jp.co.belvevo.rewardsdk.android", "advertiser count is :" + advList.size());
				/******** save uuid *******/
				if (isNeedSaveUUIDFlag) {
					try {
						Log.d("jp.co.belvevo.rewardsdk.android", "save UUID to database.");
						UUIDDao dao = new UUIDDao(context);
						dao.open();
						dao.save(uuid);
						dao.close();
					} catch (SQLException sqle) {
						Log.d("jp.co.belvevo.rewardsdk.android", "save UUID failed!SDK end!", sqle);
						return;
					}
				}

				/******** check installed apps *******/
				String advProgramCodes = checkAdvertiser(context, advList);

				Log.d("jp.co.belvevo.rewardsdk.android", "installed advertiser pCodes : " + advProgramCodes);
				/******** check installed apps result *******/
				if (advProgramCodes.equals("")) {
					Log.d("jp.co.belvevo.rewardsdk.android", "none installed advertisers,not send notice!");
					return;
				}
				/******** send AdvertiserNotice *******/
				boolean advNoticeResult = httpBiz.advertiserNotice(new AdvertiserNoticeParam(publisherCode, uuid, mUserId,
						mSecureKey, advProgramCodes));
				/******** check AdvertiserNotice result *******/
				if (!advNoticeResult) {
					Log.d("jp.co.belvevo.rewardsdk.android", "advertisers notice failed!");
					return;
				}

				/******** save pcodes result *******/
				try {
					Log.d("jp.co.belvevo.rewardsdk.android", "save pCode to database.");
					ProgramCodeDao dao = new ProgramCodeDao(context);
					dao.open();
					// Splits on the same comma the codes were joined with in checkAdvertiser, so a
					// code containing a comma would be stored in pieces.
					String[] pCodes = advProgramCodes.split(",");
					for (String pCode : pCodes) {
						dao.save(pCode);
					}
					dao.close();
					Log.d("", "checked and insert insert");
				} catch (SQLException sqle) {
					Log.d("jp.co.belvevo.rewardsdk.android", "save advProgramCodes failed!SDK end!", sqle);
					return;
				}
				Log.d("jp.co.belvevo.rewardsdk.android", "advertisers notice OK!");

			} catch (Exception e) {
				// Any other exception also ends the run, and the finally block still clears the
				// running flag.
				Log.e("jp.co.belvevo.rewardsdk.android", "catched exception", e); 
			} finally {
				isMeasureCVRunning.set(false);
				Log.d("jp.co.belvevo.rewardsdk.android", "measure cv end-----.");
			}
		}
	}
}

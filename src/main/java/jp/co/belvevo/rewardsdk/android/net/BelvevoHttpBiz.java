/*
 * Fetches publisher and advertiser lists as XML over HTTP, parses them into bean lists, reports
 * installed advertisers, opens an offer page in a web view, and looks up a uuid from content
 * providers of publisher apps. doGetRequest returns a response stream or null. The process methods
 * build a DOM with DOCTYPE declarations refused and pass each matching element to a parseTo
 * method. getUUIDFromPublisher first calls getPublisherList to learn which providers to query. The
 * only shared state is the Context given to the constructor, which the content resolver queries
 * and the web view both use.
 */
package jp.co.belvevo.rewardsdk.android.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.belvevo.rewardsdk.android.bean.Advertiser;
import jp.co.belvevo.rewardsdk.android.bean.Publisher;
import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.util.Log;
import jp.co.belvevo.rewardsdk.android.util.BelvevoRewardUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Beyond the context, instances keep nothing between calls, and each request builds its own HTTP
 * client and parser factory.
 */
public class BelvevoHttpBiz {

    /**
     * Set once by the constructor and read by getUUIDFromPublisher for ContentResolver queries and
     * by showAd to open the web view.
     */
    private Context mContext = null;

    public BelvevoHttpBiz(Context context) {
        mContext = context;
    }

    /**
     * Gives three kinds of result: null when the publisher list could not be fetched or parsed,
     * the first non-empty uuid found, or an empty string when no provider gave one. Publishers are
     * tried in list order, so with codes "a" and "b" where only "b" answers, "a" yields a null
     * cursor, no row or a SecurityException, and the loop moves on to "b".
     */
    public String getUUIDFromPublisher(Param param) {
        Log.d("jp.co.belvevo.rewardsdk.android", "-----get uuid from publisher's CP-----");

        List<Publisher> pList = getPublisherList(param);
        if (pList != null) {
            Log.d("jp.co.belvevo.rewardsdk.android", "publisher count is :" + pList.size());
            // Timing and the two timing log lines run only when this flag is true.
            final boolean IsTest = false;
            long start_time = 0;
            if (IsTest)
                start_time = System.currentTimeMillis();

            for (Publisher pub : pList) {
                try {
                    String pCode = pub.getPublisherCode();
                    // The provider authority is built from a fixed prefix plus the publisher code,
                    // so each publisher app has to expose its own provider. A null cursor is
                    // skipped without error.
                    String pub_uri = "content://jp.co.belvevo.android.reward." + pCode;
                    Uri uri = Uri.parse(pub_uri);
                    String[] projection = new String[] { "uuid" };
                    Cursor c = mContext.getContentResolver().query(uri, projection, null, null, null);
                    if (c != null) {
                        // Only the first row's first column, the projected uuid, is read; any
                        // further rows are ignored.
                        if (c.moveToNext()) {
                            String uuid = c.getString(0);

                            // A null or empty value counts as no answer, so the cursor is closed
                            // and the next publisher is tried.
                            if (uuid != null && uuid.length() >= 1) {
                                // Closed here because the return below leaves the loop before the
                                // close that follows this block.
                                c.close();

                                if (IsTest) {
                                    long end_time = System.currentTimeMillis();
                                    long t = end_time - start_time;
                                    Log.d("jp.co.belvevo.rewardsdk.android", "get_uuid time is(ms) :" + String.valueOf(t));
                                }

                                return uuid;
                            }
                            c.close();
                        } else {
                            c.close();
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            if (IsTest) {
                long end_time = System.currentTimeMillis();
                long t = end_time - start_time;
                Log.d("jp.co.belvevo.rewardsdk.android", "get_uuid time is(ms) :" + String.valueOf(t));
            }

            // The empty string separates a list fetched without any uuid from a failed fetch,
            // which returns null below.
            return "";
        }

        return null;
    }

    /**
     * Requests the publisher XML with the short parameter form and parses it. Returns null when
     * the request fails or parsing throws, and otherwise a list that may be empty.
     */
    public List<Publisher> getPublisherList(Param param) {
        InputStream is = doGetRequest("https://get.reward-cdn.example/api/pub/?" + param.toShortParamString());
        if (is != null) {
            List<Publisher> list = processPublisherData(is);
            // The joined codes serve only the debug log; codes "p1" and "p2" log as
            // "publisher_list:p1,p2".
            StringBuilder builder = new StringBuilder();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Publisher p = list.get(i);
                    builder.append(p.getPublisherCode());
                    // A comma goes only between items, so no separator trails the last code.
                    if (i < list.size() - 1) {
                        builder.append(",");
                    }
                }
            }
            Log.d("list_tag", "publisher_list:" + builder);

            return list;
        } else {
            Log.d("list_tag", "publisher_list: null");

            return null;
        }
    }

    /**
     * Follows the same pattern as getPublisherList, but for Advertiser elements. It returns null
     * when the request or the parse fails, and otherwise the advertisers in document order, each
     * logged through its toString.
     */
    public List<Advertiser> getAdvertiserList(Param param, boolean isFirst) {
        Log.d("jp.co.belvevo.rewardsdk.android", "-----get advertisers-----");

        InputStream is = null;
        if (isFirst) {
            is = doGetRequest("https://get.reward-cdn.example/api/cadv/" + "?" + param.toShortParamString());

        } else {
            is = doGetRequest("https://get.reward-cdn.example/api/cadv/" + "?" + param.toShortParamString());
        }

        if (is != null) {
            List<Advertiser> list = processAdvertiserData(is);
            StringBuilder builder = new StringBuilder();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Advertiser a = list.get(i);
                    builder.append(a.toString());
                    if (i < list.size() - 1) {
                        builder.append(",");
                    }
                }
            }
            Log.d("list_tag", "advertiser_list:" + builder);
            return list;
        } else {
            Log.d("list_tag", "advertiser_list: null");

            return null;
        }
    }

    /**
     * Sends the long parameter form and reads every Result element, so the last one decides: OK
     * then NG gives false, and a response without a Result element gives false. A failed request
     * leaves the stream null, parse rejects it with IllegalArgumentException, and the catch below
     * makes the method return false.
     */
    public boolean advertiserNotice(Param param) {
        Log.d("jp.co.belvevo.rewardsdk.android", "-----installed advertisers notice-----");

        InputStream is = doGetRequest("https://get.reward-api.example/api/etyItl/?" + param.toParamString());
        boolean isOK = false;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);

            NodeList resultNodes = doc.getDocumentElement().getElementsByTagName("Result");
            for (int i = 0; i < resultNodes.getLength(); i++) {
                Node node = resultNodes.item(i);
                String result = node.getFirstChild().getNodeValue();
                // The match is exact and case-sensitive, so any surrounding whitespace or other
                // text makes the result false.
                if (result.equals("OK")) {
                    isOK = true;
                } else {
                    isOK = false;
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return isOK;
    }

    /**
     * Passes the fixed base URL and the full parameter string to the utility, which opens them in
     * a web view at the given orientation; no response is read here.
     */
    public void showAd(ShowOfferParam param, int orientation) {
        String url = "https://get.reward-api.example/";
        BelvevoRewardUtil.openURLWithWebView(mContext, url, param.toParamString(), orientation);
    }

    /**
     * Returns the body stream only for status 200, and null for every failure. The caller reads
     * the returned stream, which stays bound to the response.
     */
    private InputStream doGetRequest(String url) {
        Log.d("jp.co.belvevo.rewardsdk.android", "Do get request: " + url);
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpGet get = new HttpGet(url);
        final HttpParams param = new BasicHttpParams();
        // One timeout constant bounds both connection setup and each wait for data.
        HttpConnectionParams.setConnectionTimeout(param, BelvevoRewardConstants.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(param, BelvevoRewardConstants.CONNECTION_TIMEOUT);
        client.setParams(param);
        try {
            final HttpResponse response = client.execute(get);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                return entity.getContent();
            } else {
                // Sends non-200 responses into the IOException catch below, so they are logged the
                // same way as network errors and end in null.
                throw new IOException();
            }
        } catch (ClientProtocolException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doGetRequest failed:" + url, e);
        } catch (IOException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doGetRequest failed:" + url, e);
        } catch (Exception e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doGetRequest failed:" + url, e);
        }

        return null;
    }

    /**
     * Posts the map as a URL-encoded form and returns the response body whatever the status; any
     * exception ends in null. The form fields follow HashMap iteration order, which is
     * unspecified.
     */
    private InputStream doPostRequest(String url, HashMap<String, String> param) {
        Log.d("jp.co.belvevo.rewardsdk.android", "Do post request url: " + url);
        final DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, BelvevoRewardConstants.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, BelvevoRewardConstants.CONNECTION_TIMEOUT);
        client.setParams(params);

        final HttpPost post = new HttpPost(url);
        if (param != null) {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = param.get(key);

                paramList.add(new BasicNameValuePair(key, value));
                Log.d("jp.co.belvevo.rewardsdk.android", "param: " + key + "=" + value);
            }

            // A null or empty map sends the POST with no body.
            if (paramList.size() > 0) {
                try {
                    HttpEntity entity = new UrlEncodedFormEntity(paramList);
                    post.setEntity(entity);

                } catch (UnsupportedEncodingException e) {
                    // On an encoding failure the request is still sent, only without a form body.
                    Log.e("jp.co.belvevo.rewardsdk.android", "doPostRequest failed!", e);
                }
            }
        }

        try {
            final HttpResponse response = client.execute(post);
            return response.getEntity().getContent();

        } catch (ClientProtocolException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doPostRequest failed: " + url, e);
        } catch (IOException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doPostRequest failed: " + url, e);
        } catch (Exception e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "doPostRequest failed:" + url, e);
        }

        return null;
    }

    // Refuses DOCTYPE declarations so responses cannot pull in external entities
    private static void disallowDoctype(DocumentBuilderFactory factory) {
        // With this parser feature on, a response that contains a DOCTYPE makes parse throw
        // SAXException, which the callers turn into null or false.
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // The parser does not know this feature; it keeps its defaults
        }
        // Set even when the feature above is unknown, so entity references are not expanded into
        // the tree.
        factory.setExpandEntityReferences(false);
    }

    /**
     * Returns null when parsing fails. Otherwise it collects every Publisher element below the
     * root in document order, nested ones included.
     */
    private List<Publisher> processPublisherData(InputStream xmlIs) {
        try {
            List<Publisher> pList = new ArrayList<Publisher>();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(xmlIs);

            // getElementsByTagName searches all descendants of the root element, not only its
            // direct children.
            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("Publisher");
            int nodeLen = nodeList.getLength();
            for (int i = 0; i < nodeLen; i++) {
                Node item = nodeList.item(i);
                Publisher info = parseToPublisher(item);
                // parseToPublisher returns null for an element without children, and such entries
                // are left out of the list.
                if (info != null) {
                    pList.add(info);
                }
            }

            return pList;
        } catch (ParserConfigurationException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process publisher failed!", e);
        } catch (SAXException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process publisher failed!", e);
        } catch (IOException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process publisher failed!", e);
        } catch (Exception e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process publisher failed!", e);
        }

        return null;
    }

    /**
     * Mirrors processPublisherData for Advertiser elements, with the same null result on failure
     * and the same dropping of childless elements.
     */
    private List<Advertiser> processAdvertiserData(InputStream xmlIs) {
        try {
            List<Advertiser> aList = new ArrayList<Advertiser>();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disallowDoctype(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(xmlIs);

            NodeList nodeList = doc.getDocumentElement().getElementsByTagName("Advertiser");
            int nodeLen = nodeList.getLength();
            for (int i = 0; i < nodeLen; i++) {
                Node item = nodeList.item(i);
                Advertiser info = parseToAdvertiser(item);
                if (info != null) {
                    aList.add(info);
                }
            }

            return aList;
        } catch (ParserConfigurationException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process advertiser failed!", e);
        } catch (SAXException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process advertiser failed!", e);
        } catch (IOException e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process advertiser failed!", e);
        } catch (Exception e) {
            Log.e("jp.co.belvevo.rewardsdk.android", "process advertiser failed!", e);
        }

        return null;
    }

    /*
     * <Publisher> <PublisherCode>...</PublisherCode> </Publisher>
     */
    private Publisher parseToPublisher(Node publisherNode) {
        // Stays null only for an element with no child nodes at all; an element holding only
        // whitespace text still yields a Publisher with no code set.
        Publisher info = null;
        NodeList list = publisherNode.getChildNodes();
        int childNodeCount = list.getLength();
        if (childNodeCount > 0) {
            info = new Publisher();
            for (int i = 0; i < childNodeCount; i++) {
                Node node = list.item(i);

                // Direct children are matched by exact name, and if PublisherCode repeats, the
                // last one wins. An empty element sets the code to an empty string.
                if (node.getNodeName().equals("PublisherCode")) {
                    // Only the first child node is read, so text split into several nodes, for
                    // example by a comment, keeps only its first part.
                    info.setPublisherCode((node.hasChildNodes()) ? node.getFirstChild().getNodeValue() : "");
                }
            }
        }
        return info;
    }

    /*
     * <Advertiser> <PackageName>...</PackageName>
     * <ProgramCode>...</ProgramCode>
     * <URLScheme>...</URLScheme> </Advertiser>
     */
    private Advertiser parseToAdvertiser(Node advertiserNode) {
        NodeList list = advertiserNode.getChildNodes();
        Advertiser info = null;
        int childNodeCount = list.getLength();
        // Same rule as parseToPublisher: null only when the element has no child nodes at all.
        if (childNodeCount > 0) {
            info = new Advertiser();
            for (int i = 0; i < childNodeCount; i++) {
                Node node = list.item(i);

                // Each of the three names is checked on its own; other children are ignored,
                // absent ones leave their field unset, and repeats keep the last value.
                if (node.getNodeName().equals("ProgramCode")) {
                    info.setProgramCode((node.hasChildNodes()) ? node.getFirstChild().getNodeValue() : "");
                }

                if (node.getNodeName().equals("URLScheme")) {
                    info.setUrlScheme((node.hasChildNodes()) ? node.getFirstChild().getNodeValue() : "");
                }

                if (node.getNodeName().equals("PackageName")) {
                    info.setPackageName((node.hasChildNodes()) ? node.getFirstChild().getNodeValue() : "");
                }
            }
        }
        return info;
    }
}

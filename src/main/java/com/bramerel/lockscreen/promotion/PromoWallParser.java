/*
 * SAX handler that downloads two XML feeds and collects the apps they list, skipping any app whose
 * store link contains this app's package name. The constructor builds both feed URLs from string
 * resources. parseXML runs the list feed and then the featured-app feed through this same handler:
 * startElement buffers the attributes of each app or oneApp element, and endElement commits or
 * rejects them. The four public lists grow together, one entry each per kept app, so an index
 * names the same app in all four.
 */
package com.bramerel.lockscreen.promotion;

import android.content.Context;

import com.bramerel.lockscreen.R;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {

    /**
     * Attributes of the current app element, held from its start tag until endElement commits
     * them.
     */
    String icon;
    String category;
    String marketLink;
    String title;

    String oneAppPromoLocation = "";

    String SERVER_ADDRESS_PREFIX;
    String serverXMLLocation = "";

    Context context;

    public ArrayList<String> appTitles = new ArrayList<>();

    public ArrayList<String> appCategories = new ArrayList<>();
    public ArrayList<String> appIconLinks = new ArrayList<>();
    public ArrayList<String> appMarketLinks = new ArrayList<>();
    public String oneTitle;
    public String onePromoGraphic;
    public String oneMarketLink;

    boolean samePackageNameFound = false;
    /**
     * 1 only when the oneApp element's link does not contain this package. It is reset to 0 if the
     * featured feed cannot be fetched or parsed.
     */
    public int oneAppExists = 0;
    public int sizeOfLists = 0;

    public PromoWallParser(Context context) {
        this.context = context;
        SERVER_ADDRESS_PREFIX = context.getString(R.string.cross_promotion_link);
        // Both URLs are joined with File.separator, which is "/" on Android.
        serverXMLLocation = SERVER_ADDRESS_PREFIX+context.getString(R.string.cross_promotion_directory) +
                File.separator + context.getString(R.string.cross_promotion_xml);
        oneAppPromoLocation = SERVER_ADDRESS_PREFIX +context.getString(R.string.one_app_promo_directory) +
                File.separator + context.getString(R.string.one_app_promo_xml);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Element names are matched without regard to case. Missing attributes become empty
        // strings, so the contains check in endElement is not given a null link.
        if (qName.equalsIgnoreCase("app")) {

            icon = (attributes.getValue("gameIconLink") != null) ?
                    attributes.getValue("gameIconLink") : "";

            marketLink = (attributes.getValue("googlePlayLink") != null) ?
                    attributes.getValue("googlePlayLink") : "";

            category = (attributes.getValue("template") != null) ?
                    attributes.getValue("template") : "";

            title = (attributes.getValue("title") != null) ?
                    attributes.getValue("title") : "";


        }

        if (qName.equalsIgnoreCase("oneApp")) {

            onePromoGraphic = (attributes.getValue("promoGraphic") != null) ?
                    attributes.getValue("promoGraphic") : "";

            oneMarketLink = (attributes.getValue("googlePlayLink") != null) ?
                    attributes.getValue("googlePlayLink") : "";

            oneTitle = (attributes.getValue("title") != null) ?
                    attributes.getValue("title") : "";

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (qName.equalsIgnoreCase("app")) {

            // The match is a case-insensitive substring test, so a link containing the package
            // name as any part of it, for example a longer package that starts with this one, is
            // also dropped.
            if (!marketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {

                appTitles.add(title);

                appIconLinks.add(icon);

                appMarketLinks.add(marketLink);

                appCategories.add(category);

                sizeOfLists++;
            } else {
                samePackageNameFound = true;
            }
        }  else if (qName.equalsIgnoreCase("oneApp")) {
            if (!oneMarketLink.toLowerCase().contains(context.getPackageName().toLowerCase())) {
                oneAppExists = 1;
            } else {
                oneAppExists = 0;
            }
        }
    }

    /**
     * The same handler is reused for both feeds and its lists are never cleared, so calling this
     * twice on one instance appends the apps a second time.
     */
    public synchronized void parseXML() throws Exception {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
        // External entities in the downloaded XML resolve to nothing
        pa.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // A failure to fetch or parse the list feed is swallowed; the lists stay empty and the
        // size check below throws.
        try (InputStream in1 = new URL(serverXMLLocation).openStream()) {
            InputSource inSource1 = new InputSource(in1);
            inSource1.setEncoding("UTF-8");
            pa.parse(inSource1);
        } catch (Exception e) {
        }

        // The featured feed reuses the same adapter and handler; a failure here only clears
        // oneAppExists and leaves the app lists as they are.
        try (InputStream inOne = new URL(oneAppPromoLocation).openStream()) {
            InputSource inSourceOne = new InputSource(inOne);
            inSourceOne.setEncoding("UTF-8");
            pa.parse(inSourceOne);
        } catch (Exception e) {
            oneAppExists = 0;
        }

        if (sizeOfLists == 0) {
            // The exception has no message and is not a NullPointerException, IOException or
            // MalformedURLException, so PromoWall records errorMessage as "Exception".
            throw new Exception();
        }
    }
}

/*
 * Parses an inline VAST ad after the base VastNodeParser has filled the shared fields. It adds
 * media files with their attributes, click-through URLs, the required duration, the ad serving id,
 * universal ad ids from the first creative, and ad parameters. Everything is written to the VastAd
 * passed in, which is then returned. A missing duration throws a VastErrorException that carries
 * the error URLs already collected, rethrown unchecked.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VastInlineParser extends VastNodeParser {

    @Override
    public final VastAd parse(Document document, XPath xPath, VastAd parsingResult) throws XPathExpressionException {

        // The base parse runs first, and its returned result replaces the one passed in.
        parsingResult = super.parse(document, xPath, parsingResult);

        NodeList mediaFileNodes = ((NodeList) xPath.evaluate(getLinearPath() + "/MediaFiles/MediaFile", document, XPathConstants.NODESET));
        for (int i = 0; i < mediaFileNodes.getLength(); i++) {

            Node mediaFileNode = mediaFileNodes.item(i);
            String mediaFileUrl = mediaFileNode.getTextContent().trim();
            // Media files whose URL is blank after trimming are skipped entirely.
            if (mediaFileUrl.length() > 0) {

                NamedNodeMap mediaFileNodeAttributes = mediaFileNode.getAttributes();
                String mimeType = XmlUtils.getAttribute(mediaFileNodeAttributes, "type");

                String widthStr = XmlUtils.getAttribute(mediaFileNodeAttributes, "width");
                int width;
                // A missing or non-numeric width becomes 0; for example, "640px" gives 0. Height
                // and bitrate below follow the same rule.
                if (widthStr != null) {
                    try {
                        width = Integer.parseInt(widthStr);
                    } catch (Exception e) {
                        width = 0;
                    }
                } else {
                    width = 0;
                }

                String heightStr = XmlUtils.getAttribute(mediaFileNodeAttributes, "height");
                int height;
                if (heightStr != null) {
                    try {
                        height = Integer.parseInt(heightStr);
                    } catch (Exception e) {
                        height = 0;
                    }
                } else {
                    height = 0;
                }

                String bitrateStr = XmlUtils.getAttribute(mediaFileNodeAttributes, "bitrate");
                int bitrate;
                if (bitrateStr != null) {
                    try {
                        bitrate = Integer.parseInt(bitrateStr);
                    } catch (Exception e) {
                        bitrate = 0;
                    }
                } else {
                    bitrate = 0;
                }

                // When the attributes are absent, scalable defaults to false and
                // maintainAspectRatio to true.
                boolean scalable = XmlUtils.getBooleanAttribute(mediaFileNodeAttributes, "scalable", false);
                boolean maintainAspectRatio = XmlUtils.getBooleanAttribute(mediaFileNodeAttributes, "maintainAspectRatio", true);

                String apiFramework = XmlUtils.getAttribute(mediaFileNodeAttributes, "apiFramework");

                MediaFile mediaFile = new MediaFile(mediaFileUrl, mimeType, width, height, bitrate, scalable, maintainAspectRatio, apiFramework);
                parsingResult.mediaFiles.add(mediaFile);
            }
        }

        // The parsed media files are added to the result before the duration check, and the
        // click-throughs are collected first, since an exception from parseDuration ends the whole
        // parse.
        trackClicks(document, xPath, parsingResult);
        parseDuration(document, xPath, parsingResult);

        String adSystemServingId = "//VAST/Ad[1]/InLine" + "/AdServingId";

        NodeList vastAdServingIdNodes = ((NodeList) xPath.evaluate(adSystemServingId, document, XPathConstants.NODESET));
        // Only the first AdServingId is used, trimmed. It sits directly under the InLine path, not
        // under the linear creative.
        if (vastAdServingIdNodes.getLength() > 0) {

            String id = vastAdServingIdNodes.item(0).getTextContent();
            if (id != null) {
                parsingResult.adServingId = id.trim();
            }
        }

        String query = XPathUtils.concat("//VAST/Ad[1]/InLine", "/Creatives/Creative[1]/UniversalAdId");
        NodeList universalAdIdNodes = ((NodeList) xPath.evaluate(query, document, XPathConstants.NODESET));
        // Only UniversalAdId elements from the first creative are read. Each one is added even
        // when its id is empty or its registry attribute is missing.
        for (int i = 0; i < universalAdIdNodes.getLength(); i++) {

            Node universalAdIdNode = universalAdIdNodes.item(i);
            String idRegistry = XmlUtils.getAttribute(universalAdIdNode.getAttributes(), "idRegistry");
            String id = universalAdIdNode.getTextContent();

            UniversalAdId universalAdId = new UniversalAdId(idRegistry, id == null ? null : id.trim());
            parsingResult.universalAdIds.add(universalAdId);
        }

        NodeList adParametersNodes = ((NodeList) xPath.evaluate(getLinearPath() + "/AdParameters", document, XPathConstants.NODESET));
        if (adParametersNodes.getLength() > 0) {
            // Unlike the other text values, the ad parameters are stored untrimmed.
            String adParameters = adParametersNodes.item(0).getTextContent();
            parsingResult.adParameters = adParameters;
        }

        return parsingResult;
    }

    @Override
    public final String getAdTypePath() {
        // This is the ad path used for InLine ads; the InLine lookups in this class also use it,
        // written out in full.
        return "//VAST/Ad[1]/InLine";
    }

    /**
     * Adds each non-blank ClickThrough, trimmed, in document order.
     */
    public final void trackClicks(Document document, XPath xPath, VastAd parsingResult) throws XPathExpressionException {
        String clickTags = getLinearPath() + "/VideoClicks/ClickThrough";
        Consumer2<String> addClick = parsingResult::addClickThrough;
        NodeList clickNodes = (NodeList) xPath.evaluate(clickTags, document, XPathConstants.NODESET);
        for (int i = 0; i < clickNodes.getLength(); i++) {
            String url = clickNodes.item(i).getTextContent().trim();
            if (url.length() > 0) {
                addClick.accept(url);
            }
        }
    }

    public final void parseDuration(Document document, XPath xPath, VastAd parsingResult) {
        try {
            String durationTag = getLinearPath() + "/Duration";
            NodeList duration = (NodeList) xPath.evaluate(durationTag, document, XPathConstants.NODESET);
            // The error URLs are gathered up front, so either failure below can attach them.
            Collection<String> vastErrorTrackers = Preconditions2.mapOrDefault(parsingResult.trackers.get(EventType.error), VastInlineParser::getUrls, Collections.emptyList());

            // Both a missing Duration element and null text throw code 101. An empty string is not
            // caught here and goes to parseTime.
            if (duration.getLength() == 0) {
                VastErrorException vastError = new VastErrorException("Linear is missing Duration element", 101);
                vastError.errorUrls.addAll(vastErrorTrackers);
                throw vastError;
            } else {
                String durationVal = duration.item(0).getTextContent();
                if (durationVal == null) {
                    VastErrorException vastError = new VastErrorException("Duration value is not set", 101);
                    vastError.errorUrls.addAll(vastErrorTrackers);
                    throw vastError;
                } else {
                    parsingResult.duration = XmlUtils.parseTime(durationVal);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the VastErrorException and any XPath failure without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    public static List<String> getUrls(Collection<Tracker> trackers) {
        return CollectionMapper.of(trackers).map(Tracker::getUrl).items;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

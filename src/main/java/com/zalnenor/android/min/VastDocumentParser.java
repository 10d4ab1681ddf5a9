/*
 * Entry point for parsing a VAST XML document. It checks the version, collects the root-level
 * Error URLs as error trackers and confirms that an Ad element exists. It then hands the document
 * to a wrapper or inline parser, depending on what the first Ad contains. One VastAd result is
 * passed along, so the sub-parser adds to what is already collected. XPath expression failures
 * become ParserException.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class VastDocumentParser implements VastParser {
    public final VastAd parse(Document document) throws ParserException, NotVastException, VersionException {
        // Each call creates its own XPath, so parse keeps no state between documents.
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            VastAd parsingResult = parseVersion(document, xPath);
            // Error URLs are collected before checkAdElement, so a MissingAdException can carry
            // them.
            NodeList errorNodes = (NodeList) xPath.evaluate("//VAST/Error", document, XPathConstants.NODESET);
            for (int i = 0; i < errorNodes.getLength(); i++) {
                String url = errorNodes.item(i).getTextContent().trim();
                // Error elements that are blank after trimming are skipped.
                if (url.length() > 0) {
                    parsingResult.addTracker(EventType.error, url, null);
                }
            }

            checkAdElement(document, xPath, parsingResult);

            VastNodeParser parser;
            // Only the first Ad is looked at, and Wrapper is checked first. An Ad containing both
            // Wrapper and InLine is parsed as a wrapper.
            NodeList nodes = (NodeList) xPath.evaluate("//VAST/Ad[1]/Wrapper", document, XPathConstants.NODESET);
            if (nodes.getLength() > 0) {
                parser = new VastWrapperParser();
            } else {
                NodeList inlineNodes = (NodeList) xPath.evaluate("//VAST/Ad[1]/InLine", document, XPathConstants.NODESET);
                if (inlineNodes.getLength() > 0) {
                    parser = new VastInlineParser();
                } else {
                    // A first Ad with neither child is rejected as not VAST.
                    throw new NotVastException("This is no VAST Tag", null);
                }
            }

            return parser.parse(document, xPath, parsingResult);
        } catch (XPathExpressionException e) {
            throw new ParserException(e);
        }
    }

    public static VastAd parseVersion(Document doc, XPath xPath) throws VersionException, XPathExpressionException {
        String expression = "//VAST/@version";
        // Evaluated as a string, so a missing version attribute yields an empty string that goes
        // on to parsing.
        String versionString = xPath.evaluate(expression, doc);

        try {
            Version version = new Version(Version.parse(versionString));
            // Any version that compares below 2 is rejected. A version string that makes parsing
            // throw NumberFormatException is rejected the same way, by the catch below.
            if (version.compareTo(new Version(2)) < 0) {
                throw new VersionException(versionString);
            } else {
                return new VastAd(version);
            }
        } catch (NumberFormatException e) {
            throw new VersionException(versionString);
        }
    }

    public static void checkAdElement(Document document, XPath xPath, VastAd parsingResult) {
        try {
            NodeList nodes = (NodeList) xPath.evaluate("//VAST/Ad[1]", document, XPathConstants.NODESET);
            // The error URLs are gathered before the check, so the exception carries every URL
            // collected so far.
            Collection<String> vastErrorTrackers = Preconditions2.mapOrDefault(parsingResult.trackers.get(EventType.error), VastDocumentParser::getUrls, Collections.emptyList());

            if (nodes.getLength() == 0) {
                VastException vastError = new MissingAdException("no Ad element found");
                vastError.errorUrls.addAll(vastErrorTrackers);
                throw vastError;
            }
        } catch (Throwable thrown) {
            // Every throwable, including the MissingAdException above, is rethrown unchanged
            // without a checked-exception declaration.
            throw sneakyThrow(thrown);
        }
    }

    public static List<String> getUrls(Collection<Tracker> trackers) {
        return CollectionMapper.of(trackers).map(Tracker::getUrl).items;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site. The return
        // type lets callers write "throw" so the compiler sees the method end.
        throw (T) thrown;
    }
}

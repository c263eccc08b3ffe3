/*
 * Stand-in (stubs/): com.sun.resolver.tools.CatalogResolver, which XMLDataHandler uses and
 * which no registry serves. It hands all the work on to the served Apache XML Commons
 * resolver (xml-resolver:xml-resolver), whose class of the same name resolves entities
 * through the catalogs named in CatalogManager.properties or the xml.catalog.files property.
 */
package com.sun.resolver.tools;

public class CatalogResolver extends org.apache.xml.resolver.tools.CatalogResolver
{
}

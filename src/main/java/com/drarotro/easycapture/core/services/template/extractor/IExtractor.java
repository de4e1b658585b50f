package com.drarotro.easycapture.core.services.template.extractor;

/**
 * Marker interface for all zones containing an elementExtractor
 */
public interface IExtractor {
    
}

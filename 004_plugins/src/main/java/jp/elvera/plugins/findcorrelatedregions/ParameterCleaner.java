/*
 * Holds a parameter object and, when finalized, drops its series, dataset and enum settings and
 * empties and drops its group-region pair map.
 */
package jp.elvera.plugins.findcorrelatedregions;

class ParameterCleaner {
    final FindCorrelatedRegionsParameter parameter;

    ParameterCleaner(FindCorrelatedRegionsParameter parameter){
        this.parameter = parameter;
    }

    @Override
    protected void finalize() {
        FindCorrelatedRegionsParameter.LOG.finest(parameter
            + " is going to be finalized.");

        parameter.measurementList = null;
        parameter.dataset = null;
        // The map is cleared before being nulled, so a map a caller obtained through
        // getSampleGroupRegionPairs is emptied too.
        parameter.sampleGroupRegionPairs.clear();
        parameter.sampleGroupRegionPairs = null;
        parameter.signalType = null;
        parameter.positionOfRegions = null;
        parameter.correlationsMethod = null;
        parameter.strandTreat = null;
    }
}

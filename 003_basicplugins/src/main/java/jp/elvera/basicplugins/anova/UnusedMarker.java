package jp.elvera.basicplugins.anova;

// not used
class UnusedMarker {
}

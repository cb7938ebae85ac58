/*
 * Lists three aspect ratios; the constructor string is not kept as a property.
 */
package tv.garrorel.app.domain.model

enum class AspectRatio(value: String) {
    The16By9("16by9"), The1By1("1by1"), The2By3("2by3");
}

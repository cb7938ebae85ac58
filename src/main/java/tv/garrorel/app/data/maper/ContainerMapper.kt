package tv.garrorel.app.data.maper

interface ContainerMapper<I,O> {
    /**
     * Maps given input I to O for representation.
     */
    fun map(input: I, tabID: String? = null):O
}

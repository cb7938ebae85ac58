package tv.garrorel.app.data.maper

interface Mapper<I, O> {
    fun map(input: I): O
}

/*
 * Holds one location record; since every field has a default, it can be built without arguments.
 */
package uva.smov.huelgas360

data class Ubicacion(
    val nombre: String = "",
    val nombre_en: String = "",
    val descripcion: String = "",
    val descripcion_en: String = "",
    val foto_url: String = "",
    val orden: Int = 0,
    val x: Float = 0f,
    val y: Float = 0f,
    val tipo: String = "Común"
)

package app.strings

object StringTable {
    /** Resource name after the package for bundled textures, as TexturePack names them: tex1, tex2, ... */
    const val PACKAGE_SUFFIX = ":drawable/tex%1\$s"
}

/*
 * Prefixes console output with colons; throwError throws IllegalStateException through error
 * rather than printing.
 */
package app.marketing

object PackEventLogger {

	fun printBanner() {
		println(":::::: :::::: Pack Event Marketing Util :::::: ::::::");
		println("::::::")
	}

	fun log(string: String) {
		println(":::::: $string")
	}

	fun throwError(string: String) {
		error(":::::: ERROR: $string");
	}
}

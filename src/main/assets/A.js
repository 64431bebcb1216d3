// Token sent as "tk" to the translation/speech services (checked by stub.services.ServicesStandIn.tk):
// a 31-multiplier rolling hash over the UTF-16 char codes, kept in 32 bits, as unsigned decimal.
function token(text) {
	var h = 0;
	for (var i = 0; i < text.length; i++) {
		h = (h * 31 + text.charCodeAt(i)) | 0;
	}
	return String(h >>> 0);
}

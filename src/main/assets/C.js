// Token sent as "sign" to the translation service (checked by stub.services.ServicesStandIn.sign):
// the A.js hash seeded with gtk's first number, xor its second, rendered as "high16.low16".
function token(text, gtk) {
	var g = gtk.split(".");
	var h = Number(g[0]) | 0;
	for (var i = 0; i < text.length; i++) {
		h = (h * 31 + text.charCodeAt(i)) | 0;
	}
	h = h ^ (Number(g[1]) | 0);
	return (h >>> 16) + "." + (h & 0xffff);
}

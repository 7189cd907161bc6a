#version 150
// Writes nothing visible: transparent black, which leaves the target unchanged under premultiplied blending.

out vec4 fragColor;

void main() {
	fragColor = vec4(0.0);
}

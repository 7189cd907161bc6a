#version 150
// The default EGL3 program: texture (sampler0; untextured draws bind a 1x1 white texture) times the vertex colour.
// EGL3 compiles it with any of the defines DisabledFilter, AlphaTest, Fog and Stipple.
// Textures and the colour EGL3 sends are premultiplied under the NORMAL_PRE blend mode, so the output is too.

uniform sampler2D sampler0;
#ifdef AlphaTest
uniform float alphaTestThreshold;
#endif
#ifdef Fog
uniform vec4 fogColor;
uniform float fogNear;
uniform float fogFar;
#endif

in vec4 color;
in vec4 texcoord;
in float eyeDistance;

out vec4 fragColor;

void main() {
#ifdef Stipple
	// Every other pixel, in a checkerboard: dotted lines and outlines
	if (mod(floor(gl_FragCoord.x) + floor(gl_FragCoord.y), 2.0) != 0.0)
		discard;
#endif
	vec4 c = textureProj(sampler0, texcoord) * color;
#ifdef AlphaTest
	if (c.a < alphaTestThreshold)
		discard;
#endif
#ifdef DisabledFilter
	// Grey and half transparent
	c = vec4(vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114))), c.a) * 0.5;
#endif
#ifdef Fog
	float f = clamp((eyeDistance - fogNear) / (fogFar - fogNear), 0.0, 1.0);
	c.rgb = mix(c.rgb, fogColor.rgb * c.a, f);
#endif
	fragColor = c;
}

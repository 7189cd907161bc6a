#version 150
// The vertex stage of every EGL3 program: transforms the vertex, passes its colour on and applies the
// texture matrix to its texture coordinate.

uniform mat4 projection_matrix;
uniform mat4 modelview_matrix;
uniform mat4 texture_matrix;

in vec4 vertex_position;
in vec4 vertex_color;
in vec4 vertex_texcoord0;

out vec4 color;
out vec4 texcoord;
out float eyeDistance;

void main() {
	vec4 eye = modelview_matrix * vertex_position;
	gl_Position = projection_matrix * eye;
	color = vertex_color;
	texcoord = texture_matrix * vertex_texcoord0;
	eyeDistance = abs(eye.z);
}

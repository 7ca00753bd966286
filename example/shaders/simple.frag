uniform sampler2D tex;
uniform vec4 tint;
uniform float intensity;

void main()
{
    gl_FragColor = texture2D(tex, gl_TexCoord[0].st) * tint * intensity;
}
